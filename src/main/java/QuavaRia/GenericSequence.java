package QuavaRia;

/**
 * ASN.1 Sequence.
 */
public class GenericSequence extends Asn1Sequence
{

}
