/*
 * Checks that the ASN.1 value types write DER and read it back. encode runs a value's encodeTo
 * into a DerOutputBuffer and gives upper-case hex, in wraps parsed hex in a BerCodec for
 * decodeFrom, and info builds one OtherPrimeInfo. Every expected string is byte-exact DER.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Asn1Test
{
   static final HexFormat HEX = HexFormat.of( ).withUpperCase( );

   static String encode( Asn1Encodable a_value ) throws Asn1Exception
   {
      DerOutputBuffer a_out = new DerOutputBuffer( );
      a_value.encodeTo( a_out );
      return HEX.formatHex( a_out.toByteArray( ) );
   }

   static BerCodec in( String a_hex )
   {
      return new BerCodec( HEX.parseHex( a_hex ) );
   }

   static OtherPrimeInfo info( long a_p, long a_e, BigInteger a_c )
   {
      OtherPrimeInfo a_info = new OtherPrimeInfo( );
      a_info.prime = BigInteger.valueOf( a_p );
      a_info.exponent = BigInteger.valueOf( a_e );
      a_info.coefficient = a_c;
      return a_info;
   }

   @Test
   void integerEncodesInFewestBytesAndRoundTrips( ) throws Exception
   {
      // DER keeps the fewest bytes that still carry the sign: 0 is 02 01 00, 128 needs a leading
      // 00 because 80 alone would read as -128, and -129 is FF 7F in two's complement.
      int[] a_values = { 0, 128, -129 };
      String[] a_hex = { "020100", "02020080", "0202FF7F" };
      for ( int i = 0; i < a_values.length; i++ )
      {
         IntegerValue a_value = new IntegerValue( );
         a_value.value = a_values[i];
         assertEquals( a_hex[i], encode( a_value ) );
         IntegerValue a_read = new IntegerValue( );
         a_read.decodeFrom( in( a_hex[i] ) );
         assertEquals( a_values[i], a_read.value );
      }
   }

   @Test
   void wrongTagAndCutInputRaiseBerException( )
   {
      // Each input must fail: tag 04 where an INTEGER (02) is expected, a length of 2 with only
      // one content byte, and a tag with no length at all.
      for ( String a_hex : new String[] { "040100", "020200", "02" } )
      {
         assertThrows( BerException.class, ( ) -> new IntegerValue( ).decodeFrom( in( a_hex ) ) );
      }
      // A 31 tag, an ASN.1 SET, is refused where GenericSequence expects the SEQUENCE tag 30.
      assertThrows( BerException.class, ( ) -> new GenericSequence( ).decodeFrom( in( "3100" ) ) );
   }

   @Test
   void primeInfosEncodeToDerAndDecodeBack( ) throws Exception
   {
      PrimeInfoSequence a_seq = new PrimeInfoSequence( );
      a_seq.elements.add( info( 3, 5, BigInteger.valueOf( 7 ) ) );
      a_seq.elements.add( info( 255, 65537, BigInteger.ONE.shiftLeft( 64 ) ) );
      // Traced: the first info holds 020103, 020105 and 020107, which is 9 bytes (3009). The
      // second holds 255 as 020200FF, 65537 as 0203010001 and 2^64 as 0209 01 plus eight zero
      // bytes, which is 20 bytes (3014). 11 + 22 = 33 gives the outer 3021.
      String a_der = "3021" + "3009020103020105020107"
            + "3014020200FF02030100010209010000000000000000";
      assertEquals( a_der, encode( a_seq ) );

      PrimeInfoSequence a_read = new PrimeInfoSequence( );
      a_read.decodeFrom( in( a_der ) );
      assertEquals( 2, a_read.elements.size( ) );
      OtherPrimeInfo a_second = ( OtherPrimeInfo ) a_read.elements.get( 1 );
      assertEquals( BigInteger.valueOf( 255 ), a_second.prime );
      assertEquals( BigInteger.valueOf( 65537 ), a_second.exponent );
      assertEquals( BigInteger.ONE.shiftLeft( 64 ), a_second.coefficient );
      assertEquals( a_der, encode( a_read ) );

      a_seq.elements.add( new IntegerValue( ) );
      // An element that is no OtherPrimeInfo makes the sequence refuse to encode, with error code
      // 222.
      assertEquals( 222, assertThrows( Asn1Exception.class, ( ) -> encode( a_seq ) ).getCode( ) );
   }

   @Test
   void genericSequenceRoundTripsLongLengthForm( ) throws Exception
   {
      // Lengths above 127 take the long form: 81 says one length byte follows, and C5 is 197
      // content bytes. The outer 3 + 197 = 200 bytes give 81 C8, and re-encoding must keep that
      // form.
      String a_der = "3081C8" + "0481C5" + "AB".repeat( 197 );
      GenericSequence a_seq = new GenericSequence( );
      a_seq.decodeFrom( in( a_der ) );
      assertEquals( 1, a_seq.elements.size( ) );
      assertEquals( a_der, encode( a_seq ) );
   }
}
