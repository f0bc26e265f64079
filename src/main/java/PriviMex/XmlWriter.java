package PriviMex;

/**
 * An XML writer; the SOAP response builds its text itself and holds one unused.
 */
class XmlWriter {
}
