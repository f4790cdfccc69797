/*
 * Encodes a DER SEQUENCE OF OtherPrimeInfo elements, rejecting any other element type, and
 * supplies OtherPrimeInfo as the element type to create.
 */
package QuavaRia;

/**
 * Inner Type: Sequence of 'OtherPrimeInfos'
 */
class PrimeInfoSequence extends Asn1SequenceOf
{
   public PrimeInfoSequence( )
   {
      tag = 0x30;
   }


   @Override
   public void encode( DerOutputBuffer a_out ) throws Asn1Exception
   {
      // Elements go into a scratch buffer first, so the 0x30 wrap covers all of them together.
      DerOutputBuffer a_seq = new DerOutputBuffer( );
      for ( int i = 0; i < this.elements.size( ); i++ )
      {
         if ( this.elements.get( i ) instanceof OtherPrimeInfo )
         {
            ( ( Asn1Encodable ) ( this.elements.get( i ) ) ).encodeTo( a_seq );
         } else
         {
            throw new Asn1Exception( 222,
                  "Type validation error in OtherPrimeInfos." );
         }
      }
      a_seq.wrap( tag );
      a_out.write( a_seq.toByteArray( ) );
   }


   @Override
   protected Asn1Element createElement( )
   {
      return new OtherPrimeInfo( );
   }
}
