package QuavaRia;

/**
 * Gives the URL where the user grants access (googleGetUserAuthorizationURL), for the CallbackURL.
 */
public class AuthorizationUrlOperation extends OAuthOperation {
  public static String operationName = "getuserauthorizationurl";

  @Override
  protected void run(OperationContext context) throws ServiceException {
    context.setOutput("URL", authorizationUrl(Utils.defaultIfNull(context.inputs.get("CallbackURL"), "")));
    context.pushItem("OAuth authorization URL", null);
  }
}
