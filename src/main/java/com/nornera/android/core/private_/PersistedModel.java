package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A model persisted in the app's files dir, in a file named by {@link #getUniqueName()} that holds
 * the model's version and its JSON. When encryption is on, the file is AES encrypted with a key
 * kept in the app's private storage.
 */
public abstract class PersistedModel
{
  private static final String KEY_FILE = "com.nornera.android.core.fb.key";
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final int IV_LENGTH = 16;

  private final int version;
  private final boolean encrypted;

  protected PersistedModel(int version, boolean encrypted)
  {
    this.version = version;
    this.encrypted = encrypted;
  }

  public abstract JSONObject parseToJSON() throws MappingException;

  public abstract void parseFromJSON(JSONObject jsonObject) throws MappingException;

  public abstract String getUniqueName();

  protected abstract void onUpgrade(int oldVersion, String filename);

  protected abstract void onDowngrade(int newVersion, String filename);

  public boolean save(Context context)
  {
    try
    {
      JSONObject stored = new JSONObject();
      stored.put("version", version);
      stored.put("data", parseToJSON());
      byte[] bytes = stored.toString().getBytes(StandardCharsets.UTF_8);
      if(encrypted)
      {
        bytes = encrypt(context, bytes);
      }
      try (FileOutputStream out = new FileOutputStream(file(context)))
      {
        out.write(bytes);
      }
      return true;
    }
    catch (MappingException | JSONException | IOException | GeneralSecurityException e)
    {
      return false;
    }
  }

  public boolean restore(Context context)
  {
    File file = file(context);
    if(!file.exists())
    {
      return false;
    }
    try
    {
      byte[] bytes = Files.readAllBytes(file.toPath());
      if(encrypted)
      {
        bytes = decrypt(context, bytes);
      }
      JSONObject stored = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
      int storedVersion = stored.getInt("version");
      if(storedVersion < version)
      {
        onUpgrade(storedVersion, file.getName());
      }
      else if(storedVersion > version)
      {
        onDowngrade(storedVersion, file.getName());
      }
      parseFromJSON(stored.getJSONObject("data"));
      return true;
    }
    catch (MappingException | JSONException | IOException | GeneralSecurityException e)
    {
      return false;
    }
  }

  public boolean clear(Context context)
  {
    File file = file(context);
    return !file.exists() || file.delete();
  }

  private File file(Context context)
  {
    return new File(context.getFilesDir(), getUniqueName());
  }

  private static byte[] encrypt(Context context, byte[] plain) throws GeneralSecurityException, IOException
  {
    byte[] iv = new byte[IV_LENGTH];
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
    byte[] body = cipher.doFinal(plain);
    byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
    System.arraycopy(body, 0, out, IV_LENGTH, body.length);
    return out;
  }

  private static byte[] decrypt(Context context, byte[] stored) throws GeneralSecurityException, IOException
  {
    if(stored.length < IV_LENGTH)
    {
      throw new GeneralSecurityException("Stored data is too short");
    }
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(stored, 0, IV_LENGTH));
    return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
  }

  private static synchronized SecretKeySpec key(Context context) throws GeneralSecurityException, IOException
  {
    File keyFile = new File(context.getFilesDir(), KEY_FILE);
    byte[] key;
    if(keyFile.exists())
    {
      key = Base64.decode(Files.readAllBytes(keyFile.toPath()), Base64.NO_WRAP);
    }
    else
    {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128);
      key = generator.generateKey().getEncoded();
      try (FileOutputStream out = new FileOutputStream(keyFile))
      {
        out.write(Base64.encode(key, Base64.NO_WRAP));
      }
    }
    return new SecretKeySpec(key, "AES");
  }
}
