package com.fenlavex.utils;

import java.util.function.Consumer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.fenlavex.cat.Main;

/**
 * Fetches the cross-promotion listing, a JSON array of {"package", "chance" (0..1), "image" (address)},
 * and downloads the image of the first package not yet clicked nor installed. Its address is the system
 * property cat.listing; any failure leaves the redirect not ready, so interstitials show as before.
 */
public class RedirectDownloader extends BaseClass {

    static final String LISTING = System.getProperty("cat.listing", "http://127.0.0.1:8765/listing");
    private final RedirectManager manager;
    private byte[] image;
    public String packageName;
    public Texture houseAdT;

    public RedirectDownloader(Main main, RedirectManager manager) {
        super(main);
        this.manager = manager;
        if (Main.SHOW_REDIRECT) get(LISTING, this::pick);
    }

    private void pick(byte[] listing) {
        for (JsonValue e = new JsonReader().parse(new String(listing)).child; e != null; e = e.next) {
            final String p = e.getString("package");
            // A package already clicked is marked true in prefs.
            if (prefs.getBoolean(p) || m.communicator.isPackageInstalled(p)) continue;
            final float chance = e.getFloat("chance");
            get(e.getString("image"), bytes -> Gdx.app.postRunnable(() -> {
                // Textures are made on the render thread.
                packageName = p;
                image = bytes;
                makeTexture();
                if (houseAdT == null) return;
                manager.setChance(chance);
                manager.setRedirectReady(true);
            }));
            return;
        }
    }

    private void get(String url, final Consumer<byte[]> then) {
        HttpRequest r = new HttpRequest(HttpMethods.GET);
        r.setUrl(url);
        Gdx.net.sendHttpRequest(r, new HttpResponseListener() {
            public void handleHttpResponse(HttpResponse res) {
                if (res.getStatus().getStatusCode() == HttpStatus.SC_OK) then.accept(res.getResult());
            }

            public void failed(Throwable t) {
                Gdx.app.log("Redirect", url + ": " + t);
            }

            public void cancelled() {
            }
        });
    }

    private void makeTexture() {
        Pixmap p;
        try {
            p = new Pixmap(image, 0, image.length);
        } catch (GdxRuntimeException ex) {
            Gdx.app.log("Redirect", "image: " + ex);
            image = null;
            return;
        }
        houseAdT = new Texture(p);
        p.dispose();
    }

    // The GL context is lost on pause; the downloaded bytes are kept to rebuild the texture.
    public void onPause() {
        if (houseAdT == null) return;
        houseAdT.dispose();
        houseAdT = null;
    }

    public void onResume() {
        if (image != null && houseAdT == null) makeTexture();
    }
}
