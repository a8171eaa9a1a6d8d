/*
 * Serializable holder for one third-party access token and its owner.
 */
package unnamed;

import java.io.Serializable;

public class AccountInfo implements Serializable
{
    public String accessToken;
    public String expiresIn;
    public int tokenFrom = -1;
    public String userId;
    public String username;
}
