// Stand-in of the host platform: the data model behind a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The record a form edits, with the current row of each entry. */
public interface IDataModel {

    /** A header field, an entry field of the entry's current row, or an entry key (its live rows). */
    Object getValue(String key);

    Object getValue(String key, int row);

    /** Converts by field type, marks the data changed and raises the change event unless initialising. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);

    String getChangeDesc();

    IDataEntityProperty getProperty(String key);
}
