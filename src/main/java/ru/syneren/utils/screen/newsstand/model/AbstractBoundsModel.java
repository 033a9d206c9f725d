/*
 * Base for serializable models that give a width and a height per orientation, plus static helpers
 * that save a model as a string under an FN key and read it back. Subclasses save themselves from
 * their constructors. restore catches every failure and returns null instead of throwing.
 */
package ru.syneren.utils.screen.newsstand.model;

import java.io.Serializable;

import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.storage.SerializeUtils;

public abstract class AbstractBoundsModel implements Serializable{
    private static final transient String TAG = "AbstractBoundsModel";

    /**
     * The cast to T is unchecked, so a stored model of another subclass fails with
     * ClassCastException only where the caller assigns the result.
     */
    public static <T extends AbstractBoundsModel> T restore(FN identifier) {
        T model = null;

        try {
            String serializedModel = SavedInfo.get(identifier);
            model =  (T) SerializeUtils.deserialize(serializedModel);
        } catch (Throwable e){
            ALog.e(TAG, "bounds model deserializing failed");
        }

        return model;
    }

    public abstract int getW(boolean isLand);

    public abstract int getH(boolean isLand);

    public static void store(AbstractBoundsModel boundsModel, FN identifier){
        try {
            String serializedModel = SerializeUtils.serialize(boundsModel);
            SavedInfo.put(identifier, serializedModel);
        } catch (Throwable e){
            ALog.e(TAG, e);
        }
    }
}
