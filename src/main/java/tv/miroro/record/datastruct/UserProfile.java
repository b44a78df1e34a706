/*
 * Process-wide profile holder created lazily by getInstance. Its fields are package-private, and
 * setAvatar is the only setter, so code outside the package can change just the avatar.
 */
package tv.miroro.record.datastruct;

public class UserProfile {
    private static UserProfile instance = null;

    long uid = 0;
    String nickname = "";
    String avatar = "";
    String signature = "";
    String birthday = "";
    String location = "";
    String school = "";
    String bio = "";
    int level = 0;
    int age = 0;
    String phone = "";
    String email = "";
    String website = "";
    String company = "";
    String job = "";
    int gender = 0;
    
    /**
     * Creates the profile on the first call and returns that same object on later calls. The
     * static field is what keeps it alive.
     */
    public static UserProfile getInstance(){
        if (null == instance) {
            instance = new UserProfile();
        }

        return instance;
    }

    public void setAvatar(String path) {
        this.avatar = path;
    }
}
