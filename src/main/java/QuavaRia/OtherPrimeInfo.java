/*
 * Encodes the three integers of one prime entry into a separate codec, then writes them as the
 * content of a single element with this object's tag; decoding reads that content back into the
 * same three fields in the same order.
 */
package QuavaRia;

import java.math.BigInteger;

/**
 * PKCS #1 OtherPrimeInfo: SEQUENCE { prime INTEGER, exponent INTEGER, coefficient INTEGER }.
 */
class OtherPrimeInfo extends Asn1Element
{
   public OtherPrimeInfo( )
   {
      tag = 0x30;
   }


   @Override
   public void encodeTo( DerOutputBuffer a_out ) throws Asn1Exception
   {
      BerCodec a_codec = new BerCodec( );
      a_codec.writeInteger( prime, 2 );
      a_codec.writeInteger( exponent, 2 );
      a_codec.writeInteger( coefficient, 2 );
      a_out.writeElement( tag, a_codec.toByteArray( ) );
   }


   @Override
   public void decodeFrom( BerCodec a_in ) throws BerException
   {
      BerCodec a_content = new BerCodec( a_in.readContent( ) );
      // Reads in the order encodeTo writes, so swapping any two lines here or there would put
      // values in the wrong fields.
      prime = a_content.readBigInteger( );
      exponent = a_content.readBigInteger( );
      coefficient = a_content.readBigInteger( );
   }

   BigInteger prime;

   BigInteger exponent;

   BigInteger coefficient;

}
