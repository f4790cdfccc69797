package QuavaRia;

/**
 * Raised when an ASN.1 value cannot be encoded or decoded; carries a numeric error code.
 */
class Asn1Exception extends Exception
{
   public Asn1Exception( int a_code, String a_message )
   {
      super( a_message );
      code = a_code;
   }


   public int getCode( )
   {
      return code;
   }

   // The error code.
   private final int code;

}
