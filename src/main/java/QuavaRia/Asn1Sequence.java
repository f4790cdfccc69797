/*
 * Encodes a SEQUENCE by encoding each element into its own buffer and wrapping it with the tag.
 * Decodes by reading one whole element, checking its tag, then decoding child elements from its
 * content until none remain, each made by createElement.
 */
package QuavaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SEQUENCE of encodable elements.
 */
class Asn1Sequence extends Asn1Element
{
   public Asn1Sequence( )
   {
      // 0x30 is the constructed SEQUENCE tag, and decodeFrom rejects any other.
      tag = 0x30;
   }


   public void encode( DerOutputBuffer a_out ) throws Asn1Exception
   {
      DerOutputBuffer a_seq = new DerOutputBuffer( );
      for ( Asn1Encodable a_element : elements )
      {
         a_element.encodeTo( a_seq );
      }
      a_seq.wrap( tag );
      a_out.write( a_seq.toByteArray( ) );
   }


   @Override
   public void encodeTo( DerOutputBuffer a_out ) throws Asn1Exception
   {
      encode( a_out );
   }


   @Override
   public void decodeFrom( BerCodec a_in ) throws BerException
   {
      // The element is consumed before its tag is checked, so on a wrong tag the input has already
      // moved past it.
      BerCodec a_content = new BerCodec( a_in.readContent( ) );
      if ( a_in.getLastTag( ) != tag )
      {
         throw new BerException( "Unexpected tag " + a_in.getLastTag( ) + "." );
      }
      while ( a_content.hasMore( ) )
      {
         Asn1Element a_element = createElement( );
         a_element.decodeFrom( a_content );
         elements.add( a_element );
      }
   }


   protected Asn1Element createElement( )
   {
      return new Asn1Element( );
   }

   // The elements of the sequence.
   protected List<Asn1Encodable> elements = new ArrayList<>( );

}
