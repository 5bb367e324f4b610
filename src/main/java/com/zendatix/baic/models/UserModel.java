package com.zendatix.baic.models;

import com.zendatix.baic.event.UserLoadedEvent;
import com.zendatix.baic.utilities.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the current user's data, stored on disk.
 */
public class UserModel extends BaseModel {

    /**
     * This is the same file name JourneyListData uses, so the two models share one stored file.
     */
    private static final String USER_FILENAME = "user.sdf";

    private static UserModel sInstance;

    private String mSecretKey="";

    private String mUsername;
    private String mFirstName;
    private String mLastName;
    private String mGender;
    private String mPostcode;
    private String mTimezone;
    private String mCulture;
    private String mCarType;
    private String mNotifyuser;
    private Date mDateOfBirth;

    private String mImageUrl;

    private int    mAppId;
    private String mDeviceToken;


    private int mAgeDemographic;
    private int mGenderDemographic;
    private int mLocationDemographic;
    private int mCarTypeDemographic;

    private Date mCreatedDate;
    private String mDeviceIMEI;
    private String mAddress;
    private String usableIntegral;
    private String usableGiveMoney;

    /**
     * These are Boolean wrappers that stay null until set or loaded, so unboxing them without a
     * check can throw.
     */
    private Boolean Open_SDK;
    private Boolean mNeedConfirmationCarData;

    public Boolean getOpen_SDK() {
        return Open_SDK;
    }

    public void setOpen_SDK(Boolean Open_SDK) {
        this.Open_SDK = Open_SDK;
    }

    public String getUsableGiveMoney() {
        return usableGiveMoney;
    }

    public void setUsableGiveMoney(String usableGiveMoney) {
        this.usableGiveMoney = usableGiveMoney;
    }

    public String getUsableIntegral() {
        return usableIntegral;
    }

    public void setUsableIntegral(String usableIntegral) {
        this.usableIntegral = usableIntegral;
    }

    /**
     * sInstance is assigned before load runs, and load posts UserLoadedEvent. A subscriber that
     * calls getInstance on the same thread gets this object rather than starting a second load.
     */
    public static synchronized UserModel getInstance() {
        if (sInstance == null) {
            sInstance = new UserModel();
            sInstance.load();
        }
        return sInstance;
    }

    private UserModel() {

        // Must be set before any load or save, because BaseModel skips disk access while the file
        // name is null.
        setFilename(USER_FILENAME);
    }

    /**
     * Sets the entities of this object by setting the entities from the specified parameter.
     *
     * @param loadedObject The object that is loaded (from disk).
     */
    @Override
    public void parseLoadedObject(BaseModel loadedObject) {

        // overwrite with that from disk
        UserModel uData = (UserModel) loadedObject;
        // The cast holds because BaseModel.load parses into getClass(). Copying through the
        // getters turns blank first or last names into empty strings.
        mSecretKey = uData.getSecretKey();
        mUsername = uData.getUsername();
        mFirstName = uData.getFirstName();
        mLastName = uData.getLastName();
        mGender = uData.getGender();
        mAddress = uData.getAddress();
        mPostcode = uData.getPostcode();
        mTimezone = uData.getTimezone();
        mCulture = uData.getCulture();
        mCarType = uData.getCarType();
        mNotifyuser = uData.getNotifyuser();
        mDateOfBirth = uData.getDateOfBirth();
        mImageUrl = uData.getImageUrl();
        mCreatedDate = uData.getCreatedDate();
        mDeviceIMEI = uData.getDeviceIMEI();
        mDeviceToken = uData.getmDeviceToken();
        mAppId = uData.getmAppId();
        usableGiveMoney = uData.getUsableGiveMoney();
        usableIntegral = uData.getUsableIntegral();
        // Both Boolean fields come back null when the stored JSON lacks them.
        Open_SDK = uData.getOpen_SDK();
        mNeedConfirmationCarData = uData.getmNeedConfirmationCarData();
    }

    public Boolean getmNeedConfirmationCarData() {
        return mNeedConfirmationCarData;
    }

    public void setmNeedConfirmationCarData(Boolean mNeedConfirmationCarData) {
        this.mNeedConfirmationCarData = mNeedConfirmationCarData;
    }

    /**
     * @return the mAppId
     */
    public int getmAppId() {
        return mAppId;
    }

    /**
     * @param mAppId the mAppId to set
     */
    public void setmAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * @return the mDeviceToken
     */
    public String getmDeviceToken() {
        return mDeviceToken;
    }

    /**
     * @param mDeviceToken the mDeviceToken to set
     */
    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    /**
     * Get the secret key of this user for this app
     *
     * @return The secret key of this user for this app
     */

    public String getSecretKey() {

        return mSecretKey;
    }

    /**
     * Set the secret key of this user for this app
     *
     * @param secretKey The secret key of this user for this app
     */

    public void setSecretKey(String secretKey) {

        mSecretKey = secretKey;
    }

    /**
     * Get the username for this user
     *
     * @return The username of this user
     */
    public String getUsername() {

        return mUsername;
    }

    /**
     * Set the username for this user
     *
     * @param username The username of this user
     */
    public void setUsername(String username) {

        mUsername = username;
    }

    /**
     * Get the first name of this user
     *
     * @return The first name of this user
     */
    public String getFirstName() {

        // A blank value comes back as an empty string, so callers can concatenate it directly.
        if (AppUtils.isBlank(mFirstName)) {
            return "";
        }

        return mFirstName;
    }

    /**
     * Set the first name of this user
     *
     * @param firstName The first name of this user
     */
    public void setFirstName(String firstName) {

        mFirstName = firstName;
    }

    /**
     * Get the last name of this user
     *
     * @return The last name of this user
     */
    public String getLastName() {

        if (AppUtils.isBlank(mLastName)) {
            return "";
        }

        return mLastName;
    }

    /**
     * Set the last name of this user
     *
     * @param lastName The last name of this user
     */
    public void setLastName(String lastName) {

        mLastName = lastName;
    }

    /**
     * Get the gender of this user
     *
     * @return The gender of this user
     */
    public String getGender() {

        return mGender;
    }

    /**
     * Set the gender of this user
     *
     * @param gender The gender of this user
     */
    public void setGender(String gender) {

        mGender = gender;
    }

    /**
     * Gets the postcode of this user
     *
     * @return The postcode of this user
     */
    public String getPostcode() {

        return mPostcode;
    }

    /**
     * Set the postcode of this user
     *
     * @param postcode The postcode of this user
     */
    public void setPostcode(String postcode) {

        mPostcode = postcode;
    }

    /**
     * Gets the timezone of this user
     *
     * @return The timezone of this user
     */
    public String getTimezone() {

        return mTimezone;
    }

    /**
     * Set the timezone of this user
     *
     * @param timezone The timezone of this user
     */
    public void setTimezone(String timezone) {

        mTimezone = timezone;
    }

    /**
     * Get the current "culture" setting
     *
     * @return The current "culture" setting
     */
    public String getCulture() {

        return mCulture;
    }

    /**
     * Set the current "culture" setting
     *
     * @param culture The current "culture" setting
     */
    public void setCulture(String culture) {

        mCulture = culture;
    }

    /**
     * Get the type of this car
     *
     * @return The type of this car
     */
    public String getCarType() {

        return mCarType;
    }

    /**
     * Set the type of this car
     *
     * @param carType The type of this car
     */
    public void setCarType(String carType) {

        mCarType = carType;
    }

    /**
     * Get the "notification" setting
     *
     * @return The "notification" setting
     */
    public String getNotifyuser() {

        return mNotifyuser;
    }

    /**
     * Set the "notification" setting
     *
     * @param notifyuser The "notification" setting
     */
    public void setNotifyuser(String notifyuser) {

        mNotifyuser = notifyuser;
    }

    /**
     * Get the "date of birth" setting
     *
     * @return The "date of birth" setting
     */
    public Date getDateOfBirth() {

        return mDateOfBirth;
    }

    /**
     * Set the "date of birth" setting
     *
     * @param dateOfBirth The "date of birth" setting
     */
    public void setDateOfBirth(Date dateOfBirth) {

        mDateOfBirth = dateOfBirth;
    }

    /**
     * Set the url to the user's picture.
     *
     * @param imageUrl The url of the user's picture
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Get the url to the user's picture.
     *
     * @return The url of the user's picture
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Gets the address of this user
     *
     * @return The address of this user
     */
    public String getAddress() {

        return mAddress;
    }

    /**
     * Set the address of this user
     *
     * @param address The address of this user
     */
    public void setAddress(String address) {

        mAddress = address;
    }

    // logout the user
    public void logout() {

        // Replaces the singleton with a fresh default object. References to the old instance keep
        // the old data.
        sInstance = new UserModel();
        // Saving the defaults first overwrites the stored user. The load that follows reads back
        // the cleared state and posts UserLoadedEvent, so subscribers see the logged-out user.
        sInstance.save();
        sInstance.load();
    }

    // load from disk, then announce that the user data was loaded
    @Override
    public void load() {
        // The fields are filled before the event is posted, so subscribers read loaded data. The
        // event is also posted when no stored data exists or it could not be parsed, because
        // super.load returns normally in both cases.
        super.load();
        EventBus.getDefault().post(new UserLoadedEvent());
    }

    /**
     * Returns a formatted address of this user
     */

    public String formattedAddress() {

        ArrayList<String> formatList = new ArrayList<String>();

        // Reads the singleton rather than this object, so the result follows the current user even
        // when called on a replaced instance. For example, address "A" and postcode "B" give
        // "A\nB", and a postcode alone gives just "B".
        if (!AppUtils.isBlank(UserModel.getInstance().getAddress())) {
            formatList.add(UserModel.getInstance().getAddress());
        }

        if (!AppUtils.isBlank(UserModel.getInstance().getPostcode())) {
            formatList.add(UserModel.getInstance().getPostcode());
        }

        String address = AppUtils.joinStrings(formatList, "\n");

        // Turns a blank join result into an empty string.
        if (AppUtils.isBlank(address)) {

            return "";
        }

        return address;

    }

    /**
     * Set the demographic for age
     *
     */

    public void setAgeDemographic(int ageDemographic) {

        mAgeDemographic = ageDemographic;
    }

    /**
     * Return the demographic for age
     *
     */

    public int getAgeDemographic() {

        return mAgeDemographic;
    }

    /**
     * Set the demographic for gender
     *
     */

    public void setGenderDemographic(int genderDemographic) {

        mGenderDemographic = genderDemographic;
    }

    /**
     * Return the demographic for gender
     *
     */

    public int getGenderDemographic() {

        return mGenderDemographic;
    }

    /**
     * Set the demographic for location
     *
     */

    public void setLocationDemographic(int locationDemographic) {

        mLocationDemographic = locationDemographic;
    }

    /**
     * Return the demographic for location
     *
     */

    public int getLocationDemographic() {

        return mLocationDemographic;
    }

    /**
     * Set the demographic for car type
     *
     */

    public void setCarTypeDemographic(int carTypeDemographic) {

        mCarTypeDemographic = carTypeDemographic;
    }

    /**
     * Return the demographic for car type
     *
     */

    public int getCarTypeDemographic() {

        return mCarTypeDemographic;
    }

    public String getFullName(){
        // For example, first "A" and last "B" give "A B". Only "A" gives "A" once the trim removes
        // the trailing space. Neither gives an empty string.
        String name = "";
        if(!AppUtils.isBlank(mFirstName)){
            name = new StringBuilder().append(name).append(mFirstName).append(" ").toString();
        }
        if(!AppUtils.isBlank(mLastName)){
            name = new StringBuilder().append(name).append(mLastName).toString();
        }
        name = name.trim();
        return name;
    }

    /**
     * @return the mCreatedDate
     */
    public Date getCreatedDate() {
        return mCreatedDate;
    }

    /**
     * @param mCreatedDate the mCreatedDate to set
     */
    public void setCreatedDate(Date mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }

    /**
     * @return the mDeviceIMEI
     */
    public String getDeviceIMEI() {
        return mDeviceIMEI;
    }

    /**
     * @param mDeviceIMEI the mDeviceIMEI to set
     */
    public void setDeviceIMEI(String mDeviceIMEI) {
        this.mDeviceIMEI = mDeviceIMEI;
    }

    // this model never needs a configuration
    public boolean requiresConfiguration() {
        return false;
    }
}
