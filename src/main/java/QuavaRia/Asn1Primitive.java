package QuavaRia;

/**
 * Base of the ASN.1 primitive values; subclasses encode and decode their value through a
 * BerCodec.
 */
abstract class Asn1Primitive extends Asn1Element
{
   abstract public void encodeValue( BerCodec a_out ) throws BerException;


   abstract public void decodeValue( BerCodec a_in ) throws BerException;


   @Override
   public void encodeTo( DerOutputBuffer a_out ) throws Asn1Exception
   {
      BerCodec a_codec = new BerCodec( );
      encodeValue( a_codec );
      a_out.write( a_codec.toByteArray( ) );
   }


   @Override
   public void decodeFrom( BerCodec a_in ) throws BerException
   {
      decodeValue( a_in );
   }


   protected void finishDecode( BerCodec a_in ) throws BerException
   {
      // The tag last read must be this value's own tag.
      if ( a_in.getLastTag( ) != tagNumber )
      {
         throw new BerException( "Unexpected tag " + a_in.getLastTag( ) + "." );
      }
   }

   // The universal tag number of the type.
   int tagNumber;

}
