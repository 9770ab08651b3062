/*
 * Checks salary slip view records before they are saved, and adds a fatal error message to each
 * data entity that breaks a rule. For each entity, validate runs every check in turn: the email
 * body, the group entries, the item sub-entries, the query duration and the message template. A
 * failing check does not stop the checks after it, so one save can report several errors.
 * checkEntryEntity returns the group collection so that checkSubEntryEntity can reuse it.
 * findElement is the shared duplicate search, and findType selects whether it compares groups or
 * items.
 */
package kd.swc.hsbs.opplugin.validator.view;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang.StringUtils;

/**
 * getDataEntities and addFatalErrorMessage are inherited from SWCDataBaseValidator and called
 * without qualification.
 */
public class SalarySlipViewSaveValidator extends SWCDataBaseValidator {
	
	/**
	 * ENTRYENTITY and SUBENTRYENTITY are both collection property keys and the findType selectors
	 * that findElement switches on.
	 */
	private static final String ENTRYENTITY = "entryentity";
	private static final String ITEMDISPLAYNAME = "itemdisplayname";
	private static final String GROUPDISPLAYNAME = "groupdisplayname";
	private static final String SUBENTRYENTITY = "subentryentity";

	@Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject viewObj = dataEntity.getDataEntity();
            // 4.若邮件内容为空，则提示：请填写邮件正文。
            checkEmailContent(dataEntity, viewObj);
            
            // An empty collection is still returned and simply produces no sub-entry errors; only
            // a null result skips the sub-entry check.
            DynamicObjectCollection entryEntity = checkEntryEntity(dataEntity, viewObj);
            
            if(entryEntity != null) {
                // 3.工资条项目分组子分录不能为空。
            	checkSubEntryEntity(dataEntity, entryEntity);
            }
            
            checkQueryDuration(dataEntity, viewObj);
            
            // 14.消息模版不能为空，是否推送消息-是，消息模板为空，提示“消息模板”是必填项
            checkMsgTplMustInput(dataEntity, viewObj);
        }
    }

	private void checkMsgTplMustInput(ExtendedDataEntity dataEntity, DynamicObject viewObj) {
		// The template is required only when push notification is switched on.
		boolean ispushnotify = viewObj.getBoolean("ispushnotify");
        if (ispushnotify) {
            DynamicObjectCollection msgtemplate = viewObj.getDynamicObjectCollection("msgtemplate");
			// A null collection and an empty one are treated alike.
			if (msgtemplate == null || msgtemplate.size() == 0) {
				String errorMessage = ResManager.loadKDString("“消息模板”不能为空，请填写。",
						"SalarySlipViewSaveValidator_15", "swc-hsbs-opplugin",
						new Object[0]);
				addFatalErrorMessage(dataEntity, errorMessage);
			}
        }
	}

	private void checkQueryDuration(ExtendedDataEntity dataEntity, DynamicObject viewObj) {
		// The duration applies only when the view is not unlimited.
		boolean isunlimited = viewObj.getBoolean("isunlimited");
        if (!isunlimited) {
            int validDuration = viewObj.getInt("validduration");
            // 8.选择有期限，“查询时长”字段值填写为0，提示：“查询时长”字段超出数值范围（0，366），请修改。
            if (validDuration == 0) {
				String errorMessage = ResManager.loadKDString("“查询时长”字段超出数值范围（0,366），请修改。",
						"SalarySlipViewSaveValidator_13", "swc-hsbs-opplugin",
						new Object[0]);
                addFatalErrorMessage(dataEntity, errorMessage);
            }
        }
	}

	private void checkSubEntryEntity(ExtendedDataEntity dataEntity, DynamicObjectCollection entryEntity) {
		// Insertion-ordered sets keep the first-seen group order and drop repeats, so a group with
		// several bad items is named once.
		Set<String> emptyNameSet = new LinkedHashSet<>();
		Set<String> emptySalaryItemSet = new LinkedHashSet<>();
		// Holds only complete rows, which have a display name and an item, from all groups, so the
		// duplicate search spans every group.
		List<DynamicObject> subDyObjList = new ArrayList<>();
		for (DynamicObject dynamicObject : entryEntity) {
		    DynamicObjectCollection subEntryEntity = dynamicObject.getDynamicObjectCollection(SUBENTRYENTITY);
		    if (subEntryEntity == null || subEntryEntity.isEmpty()) {
		        // 2.为空，提示：“工资条项目分组【显示名称】”下无工资条项目，请添加。
		        String groupDisplayName = dynamicObject.getString(GROUPDISPLAYNAME);
		        // An empty group with a blank name adds no error here.
		        if (!SWCStringUtils.isEmpty(groupDisplayName)) {
					String errorMessage = String.format(Locale.ROOT,
							ResManager.loadKDString("工资条项目分组“%s”下无工资条项目，请添加。",
									"SalarySlipViewSaveValidator_1", "swc-hsbs-opplugin",
									new Object[0]),
                            groupDisplayName);
                    addFatalErrorMessage(dataEntity, errorMessage);
		        }
		    } else {
		        for (DynamicObject subDyObj : subEntryEntity) {
		            if (SWCStringUtils.isEmpty(subDyObj.getString(ITEMDISPLAYNAME))) {
		                // 4.为空，提示：“工资条项目分组【显示名称】”下存在显示名称为空的工资条项目，请填写。
		                // 6.通过【【工资条项目分组】显示名称】反查父分录数据找到父分录中的名称
		                DynamicObject parentDyObj = (DynamicObject) subDyObj.getParent();
		                String entryDisplayName = parentDyObj.getString(GROUPDISPLAYNAME);
		                // The blank-name test comes first, so a row with both a blank name and no
		                // item is counted only under blank names.
		                emptyNameSet.add(entryDisplayName);
		            } else if (subDyObj.getDynamicObject("item") == null) {
		                // 7.为空，提示“工资条项目分组【显示名称】”下存在工资条项目为空。原工资条项目已被删除，请重新选择。
		                DynamicObject parentDyObj = (DynamicObject) subDyObj.getParent();
		                String entryDisplayName = parentDyObj.getString(GROUPDISPLAYNAME);
		                emptySalaryItemSet.add(entryDisplayName);
		            } else {
		                subDyObjList.add(subDyObj);
		            }
                }
		    }
        }
		if (!emptyNameSet.isEmpty()) {
		    // All affected groups go into one message, joined by a full-width comma; groups A and
		    // B give "A，B".
		    String emptyName = StringUtils.join(emptyNameSet.toArray(), "，");
			String errorMessage = String.format(Locale.ROOT,
					ResManager.loadKDString("工资条项目分组“%s”下存在显示名称为空的工资条项目，请填写。",
							"SalarySlipViewSaveValidator_5", "swc-hsbs-opplugin",
							new Object[0]),
                    emptyName);
            addFatalErrorMessage(dataEntity, errorMessage);
		}
		if (!emptySalaryItemSet.isEmpty()) {
		    String emptyName = StringUtils.join(emptySalaryItemSet.toArray(), "，");
			String errorMessage = String.format(Locale.ROOT,
					ResManager.loadKDString("工资条项目分组“%s”下存在工资条项目为空。原工资条项目已被删除，请重新选择。",
							"SalarySlipViewSaveValidator_14", "swc-hsbs-opplugin",
							new Object[0]),
                    emptyName);
            addFatalErrorMessage(dataEntity, errorMessage);
		}
		// 5.所有分组下的工资条项目中，显示名称或工资条项目相同即视为重复
		Set<String> duplicatedSet = new LinkedHashSet<>();
		// Compares each complete row against all others, which is quadratic in the item count.
		// Rows matching by item but with different names each add their own name. For example,
		// "Base" and "Basic" sharing one item yield “Base”，“Basic”.
		for (int i=0; i<subDyObjList.size(); i++) {
		    // 当前遍历的元素dy
		    DynamicObject element = subDyObjList.get(i);
		    // 集合中与当前元素重复的其他元素位置
		    int elementIndex = this.findElement(subDyObjList, element, i, SUBENTRYENTITY);
		    if (elementIndex != -1) {
		        // 有重复
		        String duplicatedName = "“" + element.getString(ITEMDISPLAYNAME) + "”";
		        duplicatedSet.add(duplicatedName);
		    }
		}
        if (!duplicatedSet.isEmpty()) {
            String duplicatedStr = StringUtils.join(duplicatedSet.toArray(), "，");
			String tipMessage = String.format(Locale.ROOT,
					ResManager.loadKDString("显示名称%s重复，请修改。",
							"SalarySlipViewSaveValidator_9", "swc-hsbs-opplugin", new Object[0]),
					duplicatedStr);
            addFatalErrorMessage(dataEntity, tipMessage);
        }
		
	}

	private DynamicObjectCollection checkEntryEntity(ExtendedDataEntity dataEntity, DynamicObject viewObj) {
		// 1.若工资条项目分组分录为空，提示：请至少添加一个工资条项目分组。
		DynamicObjectCollection entryEntity = viewObj.getDynamicObjectCollection(ENTRYENTITY);
        if (entryEntity == null || entryEntity.isEmpty()) {
			addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("请至少添加一个工资条项目分组。", "SalarySlipViewSaveValidator_0",
							"swc-hsbs-opplugin", new Object[] {}));
        } else {
			// 2.【工资条项目分组】显示名称]在同一个实体下相同值，提示：【工资条项目分组】显示名称重复，请修改。
			Set<String> duplicatedSet = new LinkedHashSet<>();
			// Counts the groups flagged both as summary and as shown at the top of the
			// self-service end.
			int count = 0;
			for (int i=0; i<entryEntity.size(); i++) {
			    DynamicObject dynamicObject = entryEntity.get(i);
                // 集合中与当前元素重复的其他元素位置
                int elementIndex = this.findElement(entryEntity, dynamicObject, i, ENTRYENTITY);
                if (elementIndex != -1) {
                    // 有重复
                    String duplicatedName = "“" + dynamicObject.getString(GROUPDISPLAYNAME) + "”";
                    duplicatedSet.add(duplicatedName);
                }
				// 3.【工资条项目分组】是否自助端顶部列示有值的数量大于8
				if (dynamicObject.getBoolean("isautoendsummary")
						&& dynamicObject.getBoolean("isautoendtopshow")) {
					// An error is added for each flagged group past the eighth. With 10 such
					// groups, count is 8 and then 9, so two identical messages are added.
					if (count >= 8) {
						addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("自助端顶部最多可显示8个工资条项目分组。",
										"SalarySlipViewSaveValidator_11", "swc-hsbs-opplugin",
										new Object[] {}));
					}
					++count;
				}
			}
            if (!duplicatedSet.isEmpty()) {
                String duplicatedStr = StringUtils.join(duplicatedSet.toArray(), "，");
				String tipMessage = String.format(Locale.ROOT,
						ResManager.loadKDString("工资条项目分组显示名称%s重复，请修改。",
								"SalarySlipViewSaveValidator_10", "swc-hsbs-opplugin", new Object[0]),
						duplicatedStr);
                addFatalErrorMessage(dataEntity, tipMessage);
            }
        }
		return entryEntity;
	}

	private void checkEmailContent(ExtendedDataEntity dataEntity, DynamicObject viewObj) {
		// The body is required only when mail sending is switched on.
		boolean mailFlag = viewObj.getBoolean("issendbymail");
        if (mailFlag) {
            String emailContent = viewObj.getString("emailcontent");
            if (SWCStringUtils.isEmpty(emailContent)) {
            	addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写邮件正文。","SalarySlipViewSaveValidator_2", "swc-hsbs-opplugin", new Object[] {}));
            	// Leaves only this method; validate still runs the remaining checks.
            	return;
            }
        }
	}
	
    /**
     * 查找集合中与指定元素重复的其他元素的位置，如果未找到返回-1
     */
    private int findElement(List<DynamicObject> coll, final DynamicObject element, int except, String findType) {
        // A null list never reports a duplicate.
        if (coll == null) {
            return -1;
        } else if (ENTRYENTITY.equals(findType)) {
            String elementGroupName = element.getString(GROUPDISPLAYNAME);
            // Blank group names are never treated as duplicates, whether on the element or on any
            // other row.
            if (!SWCStringUtils.isEmpty(elementGroupName)) {
                for (int i = 0, length = coll.size(); i < length; i++) {
                    // 当前遍历到的数据
                    DynamicObject dynamicObject = coll.get(i);
                    // 内容不为空，且与另一个dy内容相同
                    String entryDisplayName = dynamicObject.getString(GROUPDISPLAYNAME);
                    // Returns the first other row with the same non-blank name; the element itself
                    // is excluded by equals.
                    if (!SWCStringUtils.isEmpty(entryDisplayName) && elementGroupName.equals(entryDisplayName)
                            && !element.equals(dynamicObject)) {
                        return i;
                    }
                }
            }
        } else if (SUBENTRYENTITY.equals(findType)) {
            // Callers pass only rows from subDyObjList, so the name is non-blank and the item is
            // non-null, and the equals calls below cannot hit a null receiver.
            String elementItemName = element.getString(ITEMDISPLAYNAME);
            DynamicObject itemObj = element.getDynamicObject("item");
            // 从该集合中查找是否有相同元素
            for (int i = 0, length = coll.size(); i < length; i++) {
                // 当前遍历到的数据
                DynamicObject dynamicObject = coll.get(i);
                DynamicObject subEntrySalObj = dynamicObject.getDynamicObject("item");
                // 无论是薪酬项目还是显示名称有相同的，且两个dy不相等
                String entryDisplayName = dynamicObject.getString(ITEMDISPLAYNAME);
                // Either a shared display name or a shared item counts as a duplicate.
                if ((elementItemName.equals(entryDisplayName) || itemObj.equals(subEntrySalObj))
                        && !dynamicObject.equals(element)) {
                    return i;
                }
            }
        }
        // 未找到，返回-1
        return -1;
    }
}
