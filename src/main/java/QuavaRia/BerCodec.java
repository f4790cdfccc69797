package QuavaRia;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads and writes BER elements: new BerCodec( ) writes, new BerCodec( bytes ) reads.
 */
class BerCodec
{
   public BerCodec( )
   {
      this( new byte[0] );
   }


   public BerCodec( byte[] a_input )
   {
      input = a_input;
   }


   public void writeInteger( int a_value, int a_tag )
   {
      writeInteger( BigInteger.valueOf( a_value ), a_tag );
   }


   public void writeInteger( BigInteger a_value, int a_tag )
   {
      out.writeElement( a_tag, a_value.toByteArray( ) );
   }


   public byte[] toByteArray( )
   {
      return out.toByteArray( );
   }


   /**
    * Reads one element and gives its content bytes; its tag is kept as the last tag read.
    */
   public byte[] readContent( ) throws BerException
   {
      lastTag = next( );
      int a_len = next( );
      if ( a_len >= 0x80 )
      {
         int a_count = a_len & 0x7F;
         a_len = 0;
         for ( int i = 0; i < a_count; i++ )
         {
            a_len = ( a_len << 8 ) | next( );
         }
      }
      if ( a_len > input.length - pos )
      {
         throw new BerException( "Input cut short." );
      }
      pos += a_len;
      return Arrays.copyOfRange( input, pos - a_len, pos );
   }


   public int readInteger( ) throws BerException
   {
      return readBigInteger( ).intValue( );
   }


   public BigInteger readBigInteger( ) throws BerException
   {
      return new BigInteger( readContent( ) );
   }


   public boolean hasMore( )
   {
      return pos < input.length;
   }


   public int getLastTag( )
   {
      return lastTag;
   }


   private int next( ) throws BerException
   {
      if ( pos >= input.length )
      {
         throw new BerException( "Input cut short." );
      }
      return input[pos++] & 0xFF;
   }

   // The input being read.
   private final byte[] input;

   // The read position.
   private int pos;

   // The tag of the element last read.
   private int lastTag;

   // The bytes written.
   private final DerOutputBuffer out = new DerOutputBuffer( );

}
