package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  private static Date date(int year, int month, int day)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month, day, 15, 30);
    return calendar.getTime();
  }

  @Test
  public void savedProfileIsRestoredEncryptedAndCleared() throws Exception
  {
    UserProfile profile = new UserProfile();
    profile.setGender(UserProfile.Gender.FEMALE);
    profile.setBirthDate(date(1990, Calendar.MARCH, 14));
    profile.setAgeRange(25, 35);
    assertFalse(profile.isSaved(context));

    assertTrue(profile.save(context));

    UserProfile restored = UserProfile.getSavedProfile(context);
    assertNotNull(restored);
    assertEquals(profile, restored);
    assertEquals(UserProfile.Gender.FEMALE, restored.getGender());
    assertEquals(25, restored.getMinAge());
    assertEquals(35, restored.getMaxAge());
    assertTrue(profile.isSaved(context));

    String onDisk = new String(Files.readAllBytes(new File(context.getFilesDir(), "UserProfile").toPath()),
        StandardCharsets.ISO_8859_1);
    assertFalse(onDisk.contains("feminine"));
    assertFalse(onDisk.contains("min_age"));

    assertTrue(UserProfile.clearSavedProfile(context));
    assertNull(UserProfile.getSavedProfile(context));
    assertFalse(profile.isSaved(context));
  }

  @Test
  public void changedProfileIsNoLongerSaved()
  {
    UserProfile profile = new UserProfile(UserProfile.Gender.MALE, 18, 24);
    assertTrue(profile.save(context));
    profile.setAgeRange(18, 30);
    assertFalse(profile.isSaved(context));

    // The stored profile has no birth date; comparing it to one with a birth date must not throw.
    profile.setAgeRange(18, 24);
    profile.setBirthDate(date(2000, Calendar.JANUARY, 1));
    assertFalse(profile.isSaved(context));
  }

  @Test
  public void validityNeedsBirthDateGenderOrBothAges()
  {
    assertFalse(new UserProfile().isValid());
    assertTrue(new UserProfile(UserProfile.Gender.MALE, null).isValid());
    assertTrue(new UserProfile(UserProfile.Gender.UNDEFINED, date(2000, Calendar.JANUARY, 1)).isValid());
    assertTrue(new UserProfile(UserProfile.Gender.UNDEFINED, 20, 30).isValid());
    assertFalse(new UserProfile(UserProfile.Gender.UNDEFINED, 20, 0).isValid());
    assertFalse(new UserProfile(UserProfile.Gender.UNDEFINED, -5, 30).isValid());

    Calendar future = Calendar.getInstance();
    future.add(Calendar.DAY_OF_MONTH, 2);
    UserProfile withFutureBirthDate = new UserProfile(null, future.getTime());
    assertNull(withFutureBirthDate.getBirthdate());
    assertEquals(UserProfile.Gender.UNDEFINED, withFutureBirthDate.getGender());
    assertFalse(withFutureBirthDate.isValid());
  }

  @Test
  public void restoredGenderFollowsItsStoredValue() throws Exception
  {
    assertEquals(UserProfile.Gender.MALE, UserProfile.Gender.genderFromValue("masculine"));
    assertEquals(UserProfile.Gender.FEMALE, UserProfile.Gender.genderFromValue("feminine"));
    assertEquals(UserProfile.Gender.UNDEFINED, UserProfile.Gender.genderFromValue("other"));

    UserProfile undefined = new UserProfile(UserProfile.Gender.UNDEFINED, 30, 40);
    assertTrue(undefined.save(context));
    UserProfile restored = UserProfile.getSavedProfile(context);
    assertEquals(UserProfile.Gender.UNDEFINED, restored.getGender());
    assertNull(restored.getBirthdate());
  }
}
