package QuavaRia;

/**
 * An ASN.1 SEQUENCE OF: every element is of the one type createElement gives.
 */
abstract class Asn1SequenceOf extends Asn1Sequence
{
   @Override
   protected abstract Asn1Element createElement( );
}
