package PriviMex;

/**
 * The kinds of node in a formula AST.
 */
enum NodeType {
    /** A named formula; its children are its expression. */
    FormulaAlias,
    /** A binary operator; its two children are its operands. */
    Operator,
    /** A value or a reference; it has no children. */
    Operand
}
