package PriviMex;

/**
 * The context that the processors of one handler run in.
 */
class HandlerContext {
}
