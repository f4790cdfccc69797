package QuavaRia;

/**
 * The class is used for asn1 values of type Integer.
 */
class IntegerValue extends Asn1Primitive
{
   public IntegerValue( )
   {
      // Tag number 2 is the ASN.1 universal INTEGER type.
      tagNumber = 2;
   }


   @Override
   public void encodeValue( BerCodec a_out ) throws BerException
   {
      a_out.writeInteger( value, tagNumber );
   }


   @Override
   public void decodeValue( BerCodec a_in ) throws BerException
   {
      value = a_in.readInteger( );
      finishDecode( a_in );
   }

   // The integer value.
   int value;

}
