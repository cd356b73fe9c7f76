package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Lock screen that uses the Fingerprint API. The user can also unlock it with the device credential
 * (PIN, pattern or password) through the alternate login view.
 */

public class FingerprintActivity extends AppCompatActivity {

    //Instantiate objects
    //Alternate login textView that opens the device passcode screen
    private TextView alternateLoginView;
    //text showing error message if the user does something wrong
    private TextView errorText;
    //The request code to launch the passcode screen to get the user's password
    final int requestCode = 10;
    //scale of the screen density, passed in by the launching activity
    float scale;
    //device type passed in by the launching activity (ltablet = large tablet)
    String deviceType;
    //variable to hold pixel count to pad elements scalable to all Android phones and tablets
    int scaledPadding;


    //Declare objects for the KeyStore
    private KeyStore keyStore;
    private Cipher cipher;

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get the screen type from the intent
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry deviceType and scale. Without extras, bundle or
        // deviceType is null and the calls below throw.
        deviceType = bundle.getString("deviceType");
        //get the standard scale to scale the padding
        scale = bundle.getFloat("scale");
        //calculate padding to scale the device by the given scale float
        scaledPadding = (int) (5.0f * scale);
        //lock everything except large tablets to portrait
        if (!deviceType.equals("ltablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set the content to the custom layout
        setContentView(R.layout.activity_fingerprint);
        //Instantiate objects needed for fingerprint security
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); //instantiates a Keyguard Manager to handle PIN, Pattern, Password Authentication in addition to fingerprint

        // Initializing fingerprint manager to handle fingerprint verification
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        //Instantiate inflated layout objects
        errorText = (TextView) findViewById(R.id.errorText);
        alternateLoginView = (TextView)findViewById(R.id.alternateLogin);
        //Pad the clickable textView
        alternateLoginView.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
        //When the user taps the alternateLogin textView, start the KeyguardManager to get the password
        alternateLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.EnterPasscodeForAccess));
                if (intent != null) {
                    startActivityForResult(intent, requestCode);
                }
            }
        });

        // The checks run in this order and only the first failing one sets its message. Scanning
        // starts only when all four pass.
        if(fingerprintManager == null || !fingerprintManager.isHardwareDetected()){
            // If the Fingerprint Hardware is NOT present
            errorText.setText(getString(R.string.NoFingerprintSensor));
            //Else if the user doesn't allow the fingerprint permission
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            errorText.setText(getString(R.string.FingerprintPermissionNotEnabled));
            //Else if user hasn't registered any fingerprints
        }else if (!fingerprintManager.hasEnrolledFingerprints()) {
            errorText.setText(getString(R.string.RegisterAFingerprint));
        } else if (!keyguardManager.isKeyguardSecure()) {
            //Else if user doesn't have a lock screen (PIN, Pattern, Password) enabled
            errorText.setText(getString(R.string.LockScreenNotEnabled));
            // If you've reached this part of the code, it means that user has registered at least one fingerprint
            //so we'll start listening for scans
        } else {
            // generateKey runs on every create and replaces any earlier key under the same alias.
            // If initCipher still returns false, no scan is started and only the alternate login
            // can unlock.
            generateKey();
            if (initCipher()) {
                // Wrapping the cipher in a CryptoObject ties the scan to this authentication-bound
                // key.
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                new FingerprintAuthCallback(this).startAuthentication(fingerprintManager, cryptoObject);
            }
        }
    }



    //Required API 23 MarshMallow and above
    //generate key. This method will generate the key using the AndroidKeyStore. Then the key can be used
    // to initialize the cipher.
    @TargetApi(23)
    protected void generateKey() {
        //instantiate a keyStore variable to hold the instance of the AndroidKeyStore
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //instantiate a key generator variable to hold the instance of the AndroidKeyStore
        KeyGenerator keyGenerator;
        try {
            //then instantiate a key generator
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            //this method performs the actual key generation
            keyStore.load(null);
            // A key that requires user authentication can only be generated once a secure lock
            // screen and an enrolled fingerprint exist. That is why onCreate calls this only after
            // those checks pass.
            keyGenerator.init(new KeyGenParameterSpec
                    .Builder("androidHive", KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    //Required API 23 MarshMallow and above
    // Here we will initialize the cipher. If the cipher is successfully initialized, then
    // we don't need to do anything. If not, it should mean that the key is no longer valid.
    // If the key is no longer valid, then return false.
    @TargetApi(23)
    public boolean initCipher() {
        // The transformation must name the same block mode and padding the key was generated with.
        // A mismatch makes cipher.init throw InvalidKeyException, which is rethrown below.
        try {
            // This obtains the cipher from Android. Then we initialize it after getting the key.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The AndroidKeyStore instance has to be loaded with a null parameter before keys can
            // be read from it.
            keyStore.load(null);
            //The getKey() method is used to get the key from the Android Keystore.
            // It will be used to initialize the cipher.
            SecretKey key = (SecretKey) keyStore.getKey("androidHive",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //return true if the cipher has been initialized successfully
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Return false if cipher initialization failed
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the requestCode field, so the field used when launching the
        // credential screen is read as this.requestCode. Only RESULT_OK closes the lock, so a
        // cancelled or failed credential entry leaves it showing.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    //the back key is disabled so the lock can't be dismissed without authenticating
    @Override
    public void onBackPressed() {
    }
}
