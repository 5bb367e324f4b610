package com.zendatix.baic.models;

import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.utilities.FileObjectStore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Base model from which all other data models should inherit
 */
public class BaseModel {

    /**
     * Gson serializes this field along with the subclass fields, so the saved JSON carries the
     * file name too. While it is null, save, load and delete do nothing.
     */
    private String mFilename;

    // save this data model object to disk
    public void save() {
        if (mFilename != null) {
            String model = new Gson().toJson(this);
            FileObjectStore.saveObject(model, mFilename, SDApplication.getContext());
        }
    }

    // load data model object from disk
    public void load() {
        if (mFilename != null) {
            Object result = FileObjectStore.loadObject(mFilename, SDApplication.getContext());
            Gson gson = new Gson();
            // With no stored data, nothing is parsed and the current field values stay as they
            // are.
            if (result != null) {
                try {
                    // Parses into the runtime subclass, so an override of parseLoadedObject can
                    // cast to its own type. The stored value must be a JSON string.
                    parseLoadedObject(gson.fromJson((String) result, getClass()));
                } catch (JsonSyntaxException pe) {
                    // Unparseable data is removed so the next load starts from defaults instead of
                    // failing again.
                    delete();
                    pe.printStackTrace();
                }
            }
        }
    }

    // delete this data model object from disk
    public void delete() {
        if (mFilename != null) {
            FileObjectStore.deleteObject(mFilename, SDApplication.getContext());
        }
    }

    public String getFilename() {

        return mFilename;
    }

    public void setFilename(String filename) {

        mFilename = filename;
    }

    /**
     * Sets the entities of this object by setting the entities from the specified parameter.
     *
     * @param loadedObject The object that is loaded (from disk).
     */
    public void parseLoadedObject(BaseModel loadedObject) {
    }
}
