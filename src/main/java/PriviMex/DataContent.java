package PriviMex;

/**
 * The content of a CMS data content type: an OCTET STRING.
 */
class DataContent extends OctetString {
}
