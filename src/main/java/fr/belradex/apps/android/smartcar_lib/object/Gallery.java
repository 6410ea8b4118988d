package fr.belradex.apps.android.smartcar_lib.object;

/**
 * One picture of the garage's gallery (mobileapp_get_gallery): its title and its image address.
 */
public class Gallery {

    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
