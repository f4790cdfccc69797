package QuavaRia;

/**
 * Raised when BER input is malformed: a wrong tag or input cut short.
 */
class BerException extends Asn1Exception
{
   public BerException( String a_message )
   {
      super( 0, a_message );
   }
}
