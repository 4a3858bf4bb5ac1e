package com.nornera.android.core.profile;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.MappingException;
import com.nornera.android.core.private_.PersistedModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><strong>Public developer API</strong></p>
 * <p>
 * Collects and persists basic information from the user like age and gender.
 * <h4>Usage</h4>
 * <p>
 * Accessing local instance.<br>
 * <pre class="prettyprint">UserProfile userProfile = new UserProfile();</pre>
 * <p>
 * Set the user's gender
 * <pre class="prettyprint">userProfile.setGender(UserProfile.Gender.FEMALE);</pre>
 * <p>
 * Set the user's birthday
 * <pre class="prettyprint">userProfile.setBirthDate(birthDate);</pre>
 * <p>
 * Set an estimated range instead of the birthday
 * <pre class="prettyprint">userProfile.setAgeRange(10,20);</pre>
 * <p>
 * After setting all attributes, it is required to save user profile
 * <pre class="prettyprint">userProfile.save(context)</pre>
 * <p>
 * <p>
 * Retrieve the birthdate
 * <pre class="prettyprint">Date birthdate = userProfile.getBirthdate();</pre>
 * <p>
 * Retrieve the user's gender
 * <pre class="prettyprint">UserProfile.Gender gender = userProfile.getGender();</pre>
 * <p>
 * Retrieve the user's age range
 * <pre class="prettyprint">int minAge = userProfile.getMinAge();
 * int maxAge = userProfile.getMaxAge();</pre>
 * <p>
 */
@ApiAccess
@SuppressWarnings("unused")
public class UserProfile extends PersistedModel
{

  private static final boolean CRYPTOGRAPHY_ENABLED = true;

  private static final String UNIQUE_NAME = "UserProfile";

  private static final int VERSION = 0;

  //serialVersionUID
  private static final long serialVersionUID = -1436729049804573382L;

  private static final String VALUE_GENDER_UNDEFINED = "undefined";

  private static final String VALUE_GENDER_MALE = "masculine";

  private static final String VALUE_GENDER_FEMALE = "feminine";

  /**
   * Constant used to indicate an undefined age.
   */
  @SuppressWarnings("unused")
  public static final int AGE_UNDEFINED = 0;

  /**
   * SimpleDateFormat is not thread-safe and this instance is shared by all profiles, so concurrent
   * formatting or parsing can interfere.
   */
  private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

  private Date birthDate;
  private Gender gender;
  private int minAge;
  private int maxAge;

  /**
   * Constructs an UserProfile object with Gender.UNDEFINED and undefined age or birthdate
   */
  public UserProfile()
  {
    // Zero in both age fields means no range was given; parseToJSON and isValid both treat zero as
    // unset.
    this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
  }

  /**
   * <p>Constructs an UserProfile object with given gender and birthdate</p>
   *
   * @param gender    the gender of the user.
   * @param birthdate the birthdate of the user.
   */
  @SuppressWarnings("unused")
  public UserProfile(Gender gender, @Nullable Date birthdate)
  {
    this(gender, birthdate, AGE_UNDEFINED, AGE_UNDEFINED);
  }


  /**
   * <p>Constructs an UserProfile object with given gender and estimated range of age </p>
   *
   * @param gender the gender of the user.
   * @param minAge the minimum age for this range of age
   * @param maxAge the maximum age for this range of age
   */
  @SuppressWarnings("unused")
  public UserProfile(Gender gender, int minAge, int maxAge)
  {
    this(gender, null, minAge, maxAge);
  }

  public UserProfile(Gender gender, @Nullable Date birthdate, int minAge, int maxAge)
  {
    // Fields are set through the setters so a future birth date is dropped, a null gender becomes
    // UNDEFINED and negative ages become zero.
    super(VERSION, CRYPTOGRAPHY_ENABLED);
    setGender(gender);
    setBirthDate(birthdate);
    setAgeRange(minAge, maxAge);
  }

  /**
   * <p>Retrieve an instance of {@link UserProfile} with all the attributes previously
   * set and saved
   * </p>
   *
   * @param context the application context
   * @return the UserProfile if any has already been saved, or {@code null} in case of no
   * stored instance.
   * @see #save(Context)
   */
  @SuppressWarnings("unused")
  @Nullable
  public static UserProfile getSavedProfile(Context context)
  {
    // The blank profile is only returned when restore reports success; otherwise the caller gets
    // null instead of a default profile.
    UserProfile userProfile = new UserProfile();
    boolean successful = userProfile.restore(context);
    return !successful ? null : userProfile;
  }

  /**
   * <p>Clears the stored information</p>
   *
   * @param context the application context
   * @return {@code true} in case the information was successfully removed of all
   * persistence mechanisms in the device.
   * @see #restore(Context)
   * @see #save(Context)
   */
  @SuppressWarnings("unused")
  public static boolean clearSavedProfile(Context context)
  {
    return new UserProfile().clear(context);
  }

  /**
   * <p>
   * Gets the user's birthdate.
   * </p>
   *
   * @return the birthdate
   */
  @Nullable
  public Date getBirthdate()
  {
    return birthDate;
  }

  /**
   * <p>
   * Gets the user's birthdate formatted as MM/dd/yyyy.
   * </p>
   *
   * @return the formatted birthdate
   */
  @SuppressWarnings("unused")
  public String getFormattedBirthDate()
  {
    // Throws if no birth date is set, because the shared format is given null; callers must check
    // getBirthdate first.
    return sDateFormat.format(birthDate);
  }

  /**
   * <p><i>Optional</i></p>
   * <p>
   * Sets the user's birth date. A date in the future is discarded.
   * </p>
   *
   * @param birthDate the birth date.
   */
  public void setBirthDate(@Nullable Date birthDate)
  {
    // The comparison is in epoch milliseconds, so a date even one millisecond ahead of now is
    // cleared, not kept.
    if(birthDate != null && birthDate.getTime() > System.currentTimeMillis())
    {
      this.birthDate = null;
    }
    else
    {
      this.birthDate = birthDate;
    }
  }

  /**
   * <p>
   * Gets the user's gender.
   * </p>
   *
   * @return gender of user
   */
  public Gender getGender()
  {
    return this.gender;
  }

  /**
   * <p>
   * Sets the user's gender.
   * </p>
   *
   * @param gender the gender of user
   */
  public void setGender(Gender gender)
  {
    this.gender = gender == null ? Gender.UNDEFINED : gender;
  }

  /**
   * <p><i>Optional</i></p>
   * <p>
   * If the user birthdate is not defined, you can provide an estimated range of age.
   * </p>
   *
   * @param minAge the minimum age for this range of age
   * @param maxAge the maximum age for this range of age
   */
  public void setAgeRange(int minAge, int maxAge)
  {
    // Negative ages clamp to zero, which reads as undefined. Min is not checked against max, so
    // setAgeRange(30, 20) is stored as given.
    this.minAge = Math.max(0, minAge);
    this.maxAge = Math.max(0, maxAge);
  }

  /**
   * @return the minimum age for the range of age
   */
  public int getMinAge()
  {
    return minAge;
  }

  /**
   * @return the maximum age for the range of age
   */
  public int getMaxAge()
  {
    return maxAge;
  }

  @Override
  public JSONObject parseToJSON() throws MappingException
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      if(birthDate != null)
      {
        jsonObject.put("birthdate", getFormattedBirthDate());
      }

      // UNDEFINED is left out, and parseFromJSON turns a missing key back into UNDEFINED, so a
      // round trip keeps the value.
      if(gender != null && gender != Gender.UNDEFINED)
      {
        jsonObject.put("gender", gender.value);
      }

      // Ages of zero are left out; a missing key is read back as zero by optInt.
      if(minAge > 0)
      {
        jsonObject.put("min_age", minAge);
      }

      if(maxAge > 0)
      {
        jsonObject.put("max_age", maxAge);
      }

      return jsonObject;
    }
    catch (JSONException e)
    {
      throw new MappingException("UserProfile mapping has failed", e);
    }
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws MappingException
  {
    try
    {
      // Every field is overwritten, so a reused instance keeps nothing from its earlier state.
      minAge = jsonObject.optInt("min_age", 0);
      maxAge = jsonObject.optInt("max_age", 0);
      if(jsonObject.has("birthdate"))
      {
        // Only the day survives the MM/dd/yyyy format, so a restored date is midnight in the
        // default time zone.
        birthDate = sDateFormat.parse(jsonObject.getString("birthdate"));
      }
      else
      {
        birthDate = null;
      }

      if(jsonObject.has("gender"))
      {
        // Any unknown string, including "undefined", maps to UNDEFINED.
        gender = Gender.genderFromValue(jsonObject.getString("gender"));
      }
      else
      {
        gender = Gender.UNDEFINED;
      }

    }
    catch (JSONException | ParseException e)
    {
      throw new MappingException(e.getMessage(), e);
    }
  }

  @Override
  public boolean save(Context context)
  {
    return super.save(context);
  }

  @Override
  public boolean restore(Context context)
  {
    return super.restore(context);
  }

  @Override
  public boolean clear(Context context)
  {
    boolean cleared = super.clear(context);
    // Fields are reset only when the stored copy was removed, so a failed clear leaves this object
    // unchanged.
    if(cleared)
    {
      birthDate = null;
      gender = Gender.UNDEFINED;
      minAge = AGE_UNDEFINED;
      maxAge = AGE_UNDEFINED;
    }
    return cleared;
  }

  /**
   * <p>
   * Verifies if all the attributes inserted match the attributes that are stored on the
   * device.
   * </p>
   *
   * @param context the application context
   * @return {@code true} in case all the attributes are equal to the user profile
   * previously stored. {@code false} in case of no stored user profile or the fields are
   * not the same.
   * @see #equals(Object)
   */
  @SuppressWarnings("unused")
  public boolean isSaved(Context context)
  {
    // A missing stored profile gives null, which equals returns false for.
    return this.equals(getSavedProfile(context));
  }

  @SuppressWarnings("unused")
  public boolean isValid()
  {
    // An age range counts only if both ends are positive; one bound alone does not make the
    // profile valid.
    return birthDate != null ||
        gender != Gender.UNDEFINED ||
        (minAge > 0 && maxAge > 0);
  }

  @NonNull
  @Override
  public String toString()
  {
    return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
        birthDate != null ? sDateFormat.format(birthDate) : null,
        gender,
        minAge,
        maxAge);
  }

  /**
   * Compares by calendar day in the default time zone, so two times on the same day are equal.
   * Neither argument may be null.
   */
  private boolean compareDates(Date date1, Date date2)
  {
    final String date1String = sDateFormat.format(date1);
    return date1String.equals(sDateFormat.format(date2));
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    UserProfile that = (UserProfile) o;

    // birthDate is compared by formatted day, as hashCode hashes it.
    if(birthDate != null ? that.birthDate == null || !compareDates(birthDate, that.birthDate)
        : that.birthDate != null)
      return false;
    if(gender != that.gender) return false;
    if(minAge != that.minAge) return false;
    return maxAge == that.maxAge;

  }

  @Override
  public int hashCode()
  {
    int result = birthDate != null ? sDateFormat.format(birthDate).hashCode() : 0;
    result = 31 * result + minAge;
    result = 31 * result + maxAge;
    result = 31 * result + (gender != null ? gender.hashCode() : 0);
    return result;
  }

  @Override
  public String getUniqueName()
  {
    return UNIQUE_NAME;
  }

  @Override
  protected void onUpgrade(int oldVersion, String filename)
  {

  }

  @Override
  protected void onDowngrade(int newVersion, String filename)
  {
  }

  /**
   * <p>Gender options to inform in the {@link UserProfile} object.</p>
   */
  @ApiAccess
  public enum Gender
  {
    MALE(VALUE_GENDER_MALE),
    FEMALE(VALUE_GENDER_FEMALE),
    UNDEFINED(VALUE_GENDER_UNDEFINED);

    private final String value;

    Gender(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }

    public static Gender genderFromValue(String value)
    {
      // A null value throws NullPointerException in the string switch.
      switch (value)
      {
        case VALUE_GENDER_MALE:
          return MALE;
        case VALUE_GENDER_FEMALE:
          return FEMALE;
        default:
          return UNDEFINED;
      }
    }

    @NonNull
    @Override
    public String toString()
    {
      return value;
    }
  }
}
