package QuavaRia;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes; wrap puts a tag and DER length before what is buffered.
 */
class DerOutputBuffer
{
   public void write( byte[] a_bytes )
   {
      buffer.writeBytes( a_bytes );
   }


   /**
    * Writes one element: the tag, the DER length of the content, then the content.
    */
   public void writeElement( int a_tag, byte[] a_content )
   {
      DerOutputBuffer a_buf = new DerOutputBuffer( );
      a_buf.write( a_content );
      a_buf.wrap( a_tag );
      write( a_buf.toByteArray( ) );
   }


   public void wrap( int a_tag )
   {
      byte[] a_content = buffer.toByteArray( );
      int a_len = a_content.length;
      buffer.reset( );
      buffer.write( a_tag );
      if ( a_len < 0x80 )
      {
         buffer.write( a_len );
      }
      else
      {
         // Long form: 0x80 plus the count of length bytes, then the length big-endian.
         int a_count = 0;
         for ( int v = a_len; v != 0; v >>>= 8 )
         {
            a_count++;
         }
         buffer.write( 0x80 | a_count );
         for ( int i = a_count - 1; i >= 0; i-- )
         {
            buffer.write( a_len >>> ( 8 * i ) );
         }
      }
      buffer.writeBytes( a_content );
   }


   public byte[] toByteArray( )
   {
      return buffer.toByteArray( );
   }

   // The bytes written so far.
   private final ByteArrayOutputStream buffer = new ByteArrayOutputStream( );

}
