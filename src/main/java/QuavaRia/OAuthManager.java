package QuavaRia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads persisted OAuth tokens, decides whether they are still valid, fetches or refreshes them
 * under a file lock, and copies the result into the workflow settings.
 */
public class OAuthManager
{

   /**
   * Loads and manages the OAuth settings.
   * 
   * @param settings
   *           The workflow settings regarding OAuth.
   */
   public OAuthManager( WorkflowSettings settings )
   {
      this.settings = settings;
   }


   /**
   * Returns whether OAuth should be initiated.
   * 
   * @return true if 'initiateoauth' is set and a token workflow is available.
   * @throws Exception
   */
   public boolean isInitiated( ) throws Exception
   {
      // A missing value, or a ScriptException while reading it, counts as not initiated. A true
      // value also needs a GetOAuthAccessToken operation to exist.
      boolean result = false;
      try
      {
         String oauthInitiated = getStoredValue( INITIATE_OAUTH );
         if ( oauthInitiated.length( ) > 0 )
         {
            result = Convert.toBoolean( oauthInitiated );
         }
      } catch ( ScriptException ex )
      {
      }

      if ( result
            && settings
                  .findOperations( GET_TOKEN_CALL ).size( ) == 0 )
      {
         result = false;
      }
      return result;
   }


   /**
   * Loads the persisted settings file.
   * 
   * @throws Exception
   */
   private void loadSettings( ) throws Exception
   {
      settingsDirectory = getSettingsLocation( );
      // With no configured location, the app data directory is used instead. I/O errors are then
      // ignored for the rest of this instance's life, not only during this call.
      if ( settingsDirectory.length( ) <= 0 )
      {
         settingsDirectory = DefaultPaths.getAppDataDirectory( );
         throwOnError = false;
      }

      if ( settingsDirectory.length( ) > 0 )
      {
         String fileName = Utils
               .combinePath( settingsDirectory, "OAuthSettings.txt" );
         File oauthFile = new File( fileName );
         if ( oauthFile.exists( ) )
         {
            BufferedReader rdr = null;
            try
            {
               String line;
               rdr = new BufferedReader( new FileReader( oauthFile ) );
               while ( ( line = rdr.readLine( ) ) != null )
               {
                  String[] elements = Utils.split( line.trim( ), true,
                        '=' );
                  // Lines without "=" are skipped.
                  if ( elements.length > 1 )
                  {
                     settings.setValue( elements[ 0 ], elements[ 1 ] );
                  }
               }
            } catch ( Exception ex )
            {
               if ( throwOnError )
               {
                  throw Messages.createException( "OauthException",
                        "An error was encountered when reading the OAuthSettings: [{0}]",
                        new Object[]
                        {
                              Utils.getMessage( ex )
                        } );
               }
            } finally
            {
               if ( rdr != null )
               {
                  try
                  {
                     rdr.close( );
                  } catch ( Exception iex )
                  {
                  }
               }
            }
         }
      }
   }


   /**
   * Writes the settings file. Only the persisted values will get saved.
   * 
   * @throws Exception
   */
   private void saveSettings( ) throws Exception
   {
      // Nothing is saved until loadSettings has set a directory.
      if ( Utils.isNullOrEmpty( settingsDirectory ) )
      {
         return;
      }

      File settingsDir = new File( settingsDirectory );
      if ( !settingsDir.exists( ) )
      {
         settingsDir.mkdir( );
      }

      String fileName = Utils
            .combinePath( settingsDirectory, "OAuthSettings.txt" );
      File oauthFile = new File( fileName );
      if ( oauthFile.exists( ) )
      {
         // The old file is deleted before writing. If the write then fails, no settings file is
         // left.
         oauthFile.delete( );
      }
      try
      {
         StringBuilder sb = new StringBuilder( );
         String nl = System.getProperty( "line.separator" );

         // Only non-empty persisted values are written. The server URL line comes last and has no
         // line separator.
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_TOKEN_TIMESTAMP ) ) )
         {
            sb.append( PERSIST_TOKEN_TIMESTAMP ).append( "=" ).append(
                  getStoredValue( PERSIST_TOKEN_TIMESTAMP ) )
               .append(nl);
         }
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_EXPIRES_IN ) ) )
         {
            sb.append( PERSIST_EXPIRES_IN ).append( "=" ).append(
                  getStoredValue( PERSIST_EXPIRES_IN ) )
               .append(nl);
         }
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_ACCESS_TOKEN ) ) )
         {
            sb.append( PERSIST_ACCESS_TOKEN ).append( "=" ).append(
                  getStoredValue( PERSIST_ACCESS_TOKEN ) )
               .append(nl);
         }
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_REFRESH_TOKEN ) ) )
         {
            sb.append( PERSIST_REFRESH_TOKEN ).append( "=" ).append(
                  getStoredValue( PERSIST_REFRESH_TOKEN ) )
               .append(nl);
         }
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_ACCESS_TOKEN_SECRET ) ) )
         {
            sb.append( PERSIST_ACCESS_TOKEN_SECRET ).append( "=" ).append(
                  getStoredValue( PERSIST_ACCESS_TOKEN_SECRET ) )
               .append(nl);
         }
         if ( !Utils.isNullOrEmpty( getStoredValue( PERSIST_SERVER_URL ) ) )
         {
            sb.append( PERSIST_SERVER_URL ).append( "=" ).append(
                  getStoredValue( PERSIST_SERVER_URL ) );
         }

         Utils.writeTextFile( sb.toString( ), fileName );
      } catch ( Exception ex )
      {
         if ( throwOnError )
         {
            throw Messages
                  .createException( "OauthException",
                        "An error was encountered when writing the OAuthSettings to disk: [{0}]",
                        new Object[]
                        {
                              Utils.getMessage( ex )
                        } );
         }
      }
   }


   /**
   * Authorizes the current request against the OAuth server.
   * 
   * @throws Exception
   */
   public void authorize( ) throws Exception
   {
      // XAuth values take priority, so the file is not even loaded when any of them is set.
      if ( hasXAuthValues( ) )
      {
         return;
      }

      // Load file settings
      loadSettings( );

      String clientID = getStoredValue( OAUTH_CLIENT_ID );
      String clientSecret = getStoredValue( OAUTH_CLIENT_SECRET );
      boolean hasHardcodedToken = DriverConfig.instance
            .getBoolean( "HasEmbeddedOAuthToken" );
      // Either both client ID and secret must be present, or an embedded token must be configured.
      if ( ( clientID.length( ) > 0 && clientSecret.length( ) > 0 )
            || hasHardcodedToken )
      {
         // Valid -> leave
         if ( checkTokenState( ) != TokenState.Valid )
         {
            // Expired or non-existent -> dance or refresh
            String semFile = Utils.combinePath(
                  settingsDirectory, "OAuthSettings.txt" );
            // Get lockinfo
            String semInfo = Utils.acquireLock(
                  null, semFile );
            // An empty semInfo means the lock file was not acquired.
            try
            {
               long startTime = System.currentTimeMillis( );
               // The timeout is in seconds. For example, 60 becomes 60000 ms.
               long timeOut = settings.getTimeout( ) * 1000;

               // A lock file older than one timeout before now is treated as abandoned and removed
               // before waiting.
               if ( Utils.getLastModified( semFile + ".lock" ) < startTime
                     - timeOut )
               {
                  // Clean up old lock files
                  Utils.deleteFile( semFile + ".lock" );
               }
               // Polls every 50 ms. After the timeout, a lock touched since the wait began
               // restarts the clock, while an untouched one is deleted.
               while ( semInfo.equals( "" ) )
               {
                  Utils.waitFor( LOCK, 50, true );
                  long currentTime = System.currentTimeMillis( );
                  if ( currentTime > startTime + timeOut )
                  {
                     if ( Utils.getLastModified( semFile + ".lock" ) > startTime )
                     {
                        // Refresh lock
                        startTime = System.currentTimeMillis( );
                     } else
                     {
                        // Remove lock
                        Utils.deleteFile( semFile + ".lock" );
                     }
                  }
                  semInfo = Utils.acquireLock(
                        null, semFile );
               }
               // Reloads after getting the lock, because another holder may have saved a fresh
               // token in the meantime. The state check that follows avoids a second request.
               loadSettings( );

               // Dance
               TokenState newState = this.checkTokenState( );
               if ( newState != TokenState.Valid )
               {
                  handleTokenState( newState );
               }
            } finally
            {
               // Releases the lock by deleting the path that acquireLock returned, even when the
               // request fails.
               Utils.deleteFile( semInfo );
            }
         }

         // Store token
         String bearerToken = getAccessToken( );
         // The token copied here comes from the file or from the request just made.
         if ( bearerToken.length( ) > 0 )
         {
            settings.setValue( OAUTH_ACCESS_TOKEN, bearerToken );
         }

         // Store access token secret
         String accessTokenSecret = getStoredValue( PERSIST_ACCESS_TOKEN_SECRET );
         if ( accessTokenSecret.length( ) > 0 )
         {
            settings.setValue( OAUTH_ACCESS_TOKEN_SECRET, accessTokenSecret );
         }

         // Store OAuth Server URL
         String oAuthServerURL = getStoredValue( PERSIST_SERVER_URL );
         if ( oAuthServerURL.length( ) > 0 )
         {
            settings.setValue( OAUTH_SERVER_URL, oAuthServerURL );
         }

         // Return
         return;
      }

      // Check xauth again
      if ( hasXAuthProperties( ) )
      {
         return;
      }

      // On fail, clearly demand credentials
      throw Messages
            .createException( "OauthException",
                  "'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.",
                  new Object[]
                  {} );
   }


   /**
   * Dances or refreshes.
   * 
   * @param state
   *           Token state.
   * @throws Exception
   */
   private void handleTokenState( TokenState state ) throws Exception
   {
      // NotFound triggers a full fetch. Of the other states, only Expired triggers a request.
      // Unknown sends no request, but the settings are still saved.
      if ( state == TokenState.NotFound )
      {
         fetchNewToken( );
      } else
      {
         if ( checkTokenState( ) == TokenState.Expired )
         {
            // A refresh needs a refresh token; without one, a full fetch is done instead.
            if ( getRefreshToken( ).length( ) > 0 )
            {
               refreshToken( );
            } else
            {
               fetchNewToken( );
            }
         }
      }
      saveSettings( );
   }


   /**
   * Returns the settings location.
   * 
   * @return Directory path.
   */
   private String getSettingsLocation( )
   {
      return this.getStoredValue( "OAuthSettingsLocation" );
   }


   /**
   * Reads the stored access token from the oauth settings.
   * 
   * @return Access token or empty string.
   */
   private String getAccessToken( )
   {
      String result = getStoredValue( OAUTH_ACCESS_TOKEN );
      // The live setting takes precedence over the persisted copy.
      if ( result.length( ) <= 0 )
      {
         result = getStoredValue( PERSIST_ACCESS_TOKEN );
      }
      return result;
   }


   /**
   * Reads the stored value for 'expires in' from the oauth settings.
   * 
   * @return Value or empty string.
   */
   private String getExpiresIn( )
   {
      String result = getStoredValue( EXPIRES_IN );
      if ( result.length( ) <= 0 )
      {
         result = getStoredValue( PERSIST_EXPIRES_IN );
         // The persisted value is written back to the live key, even when it is empty.
         settings.setValue( EXPIRES_IN, result );
      }
      return result;
   }


   /**
   * Reads the stored refresh token from the oauth settings.
   * 
   * @return Refresh token or empty string.
   */
   private String getRefreshToken( )
   {
      String result = getStoredValue( OAUTH_REFRESH_TOKEN );
      if ( result.length( ) <= 0 )
      {
         result = getStoredValue( PERSIST_REFRESH_TOKEN );
         settings.setValue( OAUTH_REFRESH_TOKEN, result );
      }
      return result;
   }


   /**
   * Returns values stored in the oauth settings.
   * 
   * @param name
   *           The name of the setting.
   * @return The value or an empty string.
   */
   private String getStoredValue( String name )
   {
      String result = settings.getValue( name );
      if ( result == null )
      {
         result = "";
      }
      return result;
   }


   /**
   * Determines if the oauth setting looks for XAuth tokens.
   * 
   * @return True if XAUth tokens are used.
   */
   private boolean hasXAuthProperties( )
   {
      return DriverConfig.instance.getString(
            XAUTH_PROPERTIES ).length( ) > 0;
   }


   /**
   * Check if at least one of the expected XAuth tokens is present.
   * 
   * @return True if xauth token is present.
   */
   private boolean hasXAuthValues( )
   {
      String xAuthProperties = DriverConfig.instance
            .getString( XAUTH_PROPERTIES );
      if ( xAuthProperties.length( ) > 0 )
      {
         // The value is a comma-separated list of setting names. A non-empty value under any of
         // them counts.
         String[] splitValues = Utils.split( xAuthProperties,
               true, ',' );
         for ( String value : splitValues )
         {
            if ( getStoredValue( value ).length( ) > 0 )
            {
               return true;
            }
         }
      }
      return false;
   }


   /**
   * Issues a token exchange request that results in a new token.
   * 
   * @throws Exception
   */
   private void fetchNewToken( ) throws Exception
   {
      requestToken( GET_MODE );
   }


   /**
   * Issues a token exchange request that results in a refreshed access token.
   * 
   * @throws Exception
   */
   private void refreshToken( ) throws Exception
   {
      requestToken( REFRESH_MODE );
   }


   /**
   * Issues a token exchange request that results in either a refreshed or fresh
   * access token.
   * 
   * @param mode
   *           The mode can be either refresh or get. Both run different
   *           scripts.
   * @throws Exception
   */
   private void requestToken( int mode ) throws Exception
   {
      // Prepare request data
      Hashtable < String, String > props = new Hashtable < String, String >( );
      // The timestamp below is saved before the request is sent, so the lifetime is counted from
      // the request's start. It is saved even if the script returns no row.
      Vector < Object > result = null;

      // Save timestamp in milliseconds
      settings.setValue( PERSIST_TOKEN_TIMESTAMP, "" + System
            .currentTimeMillis( ) );

      switch ( mode )
      {
      case REFRESH_MODE:
      {
         props.put( OAUTH_REFRESH_TOKEN, getRefreshToken( ) );
         result = settings.executeScript( REFRESH_TOKEN_SCRIPT,
               props, 0, CallMode.CALL_TABLE_DATA );
         break;
      }
      case GET_MODE:
      {
         props.put( OAUTH_AUTHMODE, "APP" );
         result = settings.executeScript( GET_TOKEN_SCRIPT,
               props, 0, CallMode.CALL_TABLE_DATA );
         break;
      }
      default:
         break;
      }

      // Fields missing from the result row keep their earlier values. For example, a refresh
      // without a new refresh token keeps the old one.
      if ( result.size( ) > 0 )
      {
         ResultRow records = ( ResultRow ) result.get( 0 );
         // Get new access token
         String accessToken = records.getString(
               OAUTH_ACCESS_TOKEN );
         if ( !Utils.isNullOrEmpty( accessToken ) )
         {
            settings.setValue( OAUTH_ACCESS_TOKEN, accessToken );
            settings.setValue( PERSIST_ACCESS_TOKEN, accessToken );
         }

         // Get access token secret
         String accessTokenSecret = records.getString(
               OAUTH_ACCESS_TOKEN_SECRET );
         if ( !Utils.isNullOrEmpty( accessTokenSecret ) )
         {
            settings.setValue( OAUTH_ACCESS_TOKEN_SECRET,
                  accessTokenSecret );
            settings.setValue( PERSIST_ACCESS_TOKEN_SECRET,
                  accessTokenSecret );
         }

         // Get refresh token
         String refreshToken = records.getString(
               OAUTH_REFRESH_TOKEN );
         if ( !Utils.isNullOrEmpty( refreshToken ) )
         {
            settings.setValue( OAUTH_REFRESH_TOKEN, refreshToken );
            settings.setValue( PERSIST_REFRESH_TOKEN,
                  refreshToken );
         }

         // Get expires in
         String expiresIn = records.getString( EXPIRES_IN );
         if ( !Utils.isNullOrEmpty( expiresIn ) )
         {
            settings.setValue( EXPIRES_IN, expiresIn );
            settings.setValue( PERSIST_EXPIRES_IN, expiresIn );
         }
      }
   }


   /**
   * Evaluates the token life stats.
   * 
   * @return Token state.
   */
   private TokenState checkTokenState( )
   {
      if ( this.getAccessToken( ).length( ) <= 0 )
      {
         return TokenState.NotFound;
      } else
      {
         String expiresInValue = getExpiresIn( );
         String timestampValue = getStoredValue( PERSIST_TOKEN_TIMESTAMP );

         if ( expiresInValue.length( ) > 0 && timestampValue.length( ) > 0 )
         {
            // A value that is not numeric makes Long.parseLong throw NumberFormatException.
            long expiresIn = Long.parseLong( expiresInValue );
            // -1 marks a token that never expires
            if ( expiresIn == -1L )
            {
               return TokenState.Valid;
            }
            long timestamp = Long.parseLong( timestampValue );

            // Check time
            long currentTime = System.currentTimeMillis( );
            // The token counts as expired after 90% of its lifetime. For example, expiresIn 3600
            // means expired after 3,240,000 ms, which is 54 minutes.
            if ( ( currentTime - timestamp ) > ( expiresIn * 1000l * 0.9d ) )
            {
               return TokenState.Expired;
            } else
            {
               return TokenState.Valid;
            }
         } else
         {
            // A missing expiry or timestamp gives Unknown, which handleTokenState does not
            // refresh.
            return TokenState.Unknown;
         }
      }
   }

   // Constants for the OAuth settings
   public static final String INITIATE_OAUTH = "initiateoauth";
   public static final String XAUTH_PROPERTIES = "xauthproperties";
   public static final String OAUTH_AUTHMODE = "authmode";
   public static final String OAUTH_ACCESS_TOKEN = "oauthaccesstoken";
   public static final String EXPIRES_IN = "expiresin";
   public static final String OAUTH_REFRESH_TOKEN = "oauthrefreshtoken";
   public static final String OAUTH_ACCESS_TOKEN_SECRET = "oauthaccesstokensecret";
   public static final String OAUTH_CLIENT_ID = "oauthclientid";
   public static final String OAUTH_CLIENT_SECRET = "oauthclientsecret";
   public static final String OAUTH_SERVER_URL = "oauthserverurl";

   // Constants for OAuth token handling
   public static final String GET_TOKEN_SCRIPT = "GetOAuthAccessToken.rsb";
   public static final String GET_TOKEN_CALL = "GetOAuthAccessToken";
   public static final String REFRESH_TOKEN_SCRIPT = "RefreshOAuthAccessToken.rsb";

   // Values for how token can be dealt with
   private static final int REFRESH_MODE = 0;
   private static final int GET_MODE = 1;

   // States token
   private enum TokenState
   {
      Valid, Expired, Unknown, NotFound
   };

   // Constant to mark internal values
   public static final String PERSIST_PREFIX = "_persist_";
   // The timestamp the token was issued at
   public static final String PERSIST_TOKEN_TIMESTAMP = PERSIST_PREFIX
         + "token_timestamp";
   // Internal representation of 'expires in'
   public static final String PERSIST_EXPIRES_IN = PERSIST_PREFIX
         + OAuthManager.EXPIRES_IN;
   // Internal representation of the current access token
   public static final String PERSIST_ACCESS_TOKEN = PERSIST_PREFIX
         + OAUTH_ACCESS_TOKEN;
   // Internal representation of the current refresh token
   public static final String PERSIST_REFRESH_TOKEN = PERSIST_PREFIX
         + OAUTH_REFRESH_TOKEN;
   // Internal representation of the access token secret
   public static final String PERSIST_ACCESS_TOKEN_SECRET = PERSIST_PREFIX
         + OAUTH_ACCESS_TOKEN_SECRET;
   // Internal representation of the OAuth server URL
   public static final String PERSIST_SERVER_URL = PERSIST_PREFIX
         + OAUTH_SERVER_URL;

   /**
    * This stays null until loadSettings runs, so an earlier saveSettings call writes nothing.
    */
   private String settingsDirectory = null;
   private boolean throwOnError = true;

   // Workflow settings and active OAuth configuration
   private WorkflowSettings settings;
   /**
    * LOCK is only waited on between attempts. Exclusion across processes comes from the lock file.
    */
   private static final Object LOCK = new Object( );
}
