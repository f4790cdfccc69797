package QuavaRia;

/**
 * An ASN.1 value that can write its DER encoding.
 */
interface Asn1Encodable
{
   void encodeTo( DerOutputBuffer a_out ) throws Asn1Exception;
}
