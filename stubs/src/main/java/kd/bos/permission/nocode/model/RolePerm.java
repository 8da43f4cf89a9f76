// Stand-in for the host's RolePerm: a role of an app and what it grants, as the role editor fills it in:
// its users, the items it grants per form, the data rule per form and item, the fields without a right per form and
// item, its orgs and the forms of other apps applied to its app. The store reports save errors in getErrors().
package kd.bos.permission.nocode.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class RolePerm {

    private String id;
    private String appId;
    private String name;
    private int sortCode;
    private boolean system;
    private AppUseTypeEnum appUseType;
    private AppManageTypeEnum appManageType;
    private Set<Long> assignUserIds = new HashSet<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<String, Set<String>> formPermItems = new HashMap<>();
    private final Map<String, Map<String, QFilter>> dataRules = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> noPermFields = new HashMap<>();
    private final Set<Long> orgIds = new HashSet<>();
    private final Set<String> appliedFormIds = new HashSet<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortCode() {
        return sortCode;
    }

    public void setSortCode(int sortCode) {
        this.sortCode = sortCode;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public AppUseTypeEnum getAppUseType() {
        return appUseType;
    }

    public void setAppUseType(AppUseTypeEnum appUseType) {
        this.appUseType = appUseType;
    }

    public AppManageTypeEnum getAppManageType() {
        return appManageType;
    }

    public void setAppManageType(AppManageTypeEnum appManageType) {
        this.appManageType = appManageType;
    }

    public Set<Long> getAssignUserIds() {
        return assignUserIds;
    }

    public void setAssignUserIds(Set<Long> assignUserIds) {
        this.assignUserIds = assignUserIds;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Form id to the ids of the items granted on it.
     */
    public Map<String, Set<String>> getFormPermItems() {
        return formPermItems;
    }

    /**
     * Form id to item id to the filter of the records that the item covers.
     */
    public Map<String, Map<String, QFilter>> getDataRules() {
        return dataRules;
    }

    /**
     * Form id to item id to the fields that the item does not cover.
     */
    public Map<String, Map<String, Set<String>>> getNoPermFields() {
        return noPermFields;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public Set<String> getAppliedFormIds() {
        return appliedFormIds;
    }

    /**
     * A copy that shares nothing mutable with this one, as the store keeps and hands out.
     */
    public RolePerm copy() {
        RolePerm copy = new RolePerm();
        copy.id = id;
        copy.appId = appId;
        copy.name = name;
        copy.sortCode = sortCode;
        copy.system = system;
        copy.appUseType = appUseType;
        copy.appManageType = appManageType;
        copy.assignUserIds = new HashSet<>(assignUserIds);
        formPermItems.forEach((k, v) -> copy.formPermItems.put(k, new HashSet<>(v)));
        dataRules.forEach((k, v) -> copy.dataRules.put(k, new HashMap<>(v)));
        noPermFields.forEach((k, v) -> {
            Map<String, Set<String>> fields = new HashMap<>();
            v.forEach((item, keys) -> fields.put(item, new HashSet<>(keys)));
            copy.noPermFields.put(k, fields);
        });
        copy.orgIds.addAll(orgIds);
        copy.appliedFormIds.addAll(appliedFormIds);
        return copy;
    }
}
