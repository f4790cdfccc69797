package QuavaRia;

/**
 * An ASN.1 element kept as it was read: its tag and its content bytes. Subclasses decode and
 * encode their own content.
 */
class Asn1Element implements Asn1Encodable
{
   public void decodeFrom( BerCodec a_in ) throws BerException
   {
      content = a_in.readContent( );
      tag = a_in.getLastTag( );
   }


   @Override
   public void encodeTo( DerOutputBuffer a_out ) throws Asn1Exception
   {
      a_out.writeElement( tag, content );
   }

   // The tag byte.
   protected int tag;

   // The content bytes as read.
   private byte[] content;

}
