/*
 * Attaches a named custom field value to a picture. The field definition is looked up by name, or
 * inserted when absent, and a new assignment row linking the picture, the field and the value is
 * inserted and returned. Every call adds another assignment, even when the picture already has one
 * for that field.
 */
package de.dorlatix.picturenotes.manager;

import de.dorlatix.picturenotes.CustomField;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.CustomFieldAssignmentDao;
import de.dorlatix.picturenotes.CustomFieldDao;

import java.util.List;

public class CustomFieldManagement {

    public static CustomFieldAssignment assignCustomField(CustomFieldDao customFieldDao, CustomFieldAssignmentDao customFieldAssignmentDao, long pictureId, String customFieldName, String value)
    {
        CustomField customField;
        List<CustomField> customFieldList = customFieldDao.queryBuilder().where(CustomFieldDao.Properties.Name.eq(customFieldName)).list();
        if (customFieldList.size() > 0)
        {
            customField = customFieldList.get(0);
        }
        else
        {
            customField = new CustomField();
            customField.setName(customFieldName);
            // Inserting gives the new field its row id, which the assignment below needs.
            customFieldDao.insert(customField);
        }

        CustomFieldAssignment cfa = new CustomFieldAssignment();
        cfa.setPictureId(pictureId);
        cfa.setCustomFieldId(customField.getId());
        cfa.setValue(value);
        customFieldAssignmentDao.insert(cfa);

        return cfa;
    }
}
