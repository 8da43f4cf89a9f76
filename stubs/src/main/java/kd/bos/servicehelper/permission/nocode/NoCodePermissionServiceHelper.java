// Stand-in for the host's NoCodePermissionServiceHelper: answers from an in-memory store of the roles saved with
// saveRolePerm. A user's rights are those of the roles he is assigned to; an app may have one system role.
package kd.bos.servicehelper.permission.nocode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RecordStore;
import kd.bos.permission.nocode.model.AppManageTypeEnum;
import kd.bos.permission.nocode.model.AppUseTypeEnum;
import kd.bos.permission.nocode.model.PermItemEnum;
import kd.bos.permission.nocode.model.Role;
import kd.bos.permission.nocode.model.RolePerm;

public class NoCodePermissionServiceHelper {

    private static final Map<String, RolePerm> ROLES = new LinkedHashMap<>();

    private NoCodePermissionServiceHelper() {
    }

    /**
     * Saves a copy of the role; a new role gets an id. A second system role for one app is refused in getErrors().
     */
    public static synchronized void saveRolePerm(RolePerm rolePerm) {
        rolePerm.getErrors().clear();
        boolean otherSystemRole = ROLES.values().stream().anyMatch(r -> r.isSystem() && rolePerm.isSystem()
                && Objects.equals(r.getAppId(), rolePerm.getAppId()) && !r.getId().equals(rolePerm.getId()));
        if (otherSystemRole) {
            rolePerm.getErrors().add("app " + rolePerm.getAppId() + " already has a system role");
            return;
        }
        if (rolePerm.getId() == null) {
            rolePerm.setId(String.valueOf(ID.genLongId()));
        }
        ROLES.put(rolePerm.getId(), rolePerm.copy());
    }

    public static synchronized RolePerm getRolePerm(String roleId) {
        RolePerm rolePerm = ROLES.get(roleId);
        return rolePerm == null ? null : rolePerm.copy();
    }

    public static synchronized List<Role> getRoleByAppId(String appId) {
        return ROLES.values().stream().filter(r -> Objects.equals(appId, r.getAppId()))
                .map(r -> new Role(r.getId(), r.isSystem())).collect(Collectors.toList());
    }

    public static synchronized void deleteRole(Role role) {
        ROLES.remove(role.getId());
    }

    public static Set<String> getManageAppIds(long uid) {
        return roles(uid).stream().filter(r -> r.getAppManageType() == AppManageTypeEnum.ALL)
                .map(RolePerm::getAppId).collect(Collectors.toSet());
    }

    public static Set<String> getUsableAppIds(long uid) {
        return roles(uid).stream().filter(r -> r.getAppUseType() == AppUseTypeEnum.ALL)
                .map(RolePerm::getAppId).collect(Collectors.toSet());
    }

    public static Set<String> getPermItems(long uid, String formId) {
        return items(roles(uid), formId);
    }

    public static Set<String> getPermItems(long uid, String appId, String formId) {
        return items(roles(uid).stream().filter(r -> Objects.equals(appId, r.getAppId())).collect(Collectors.toList()), formId);
    }

    /**
     * The data rule of the user's first role (by sort code) with a rule for the form and item; null when none limits him.
     */
    public static QFilter getDataRuleFilter(long uid, String formId, PermItemEnum item) {
        return roles(uid).stream().map(r -> r.getDataRules().getOrDefault(formId, new HashMap<>()).get(item.getId()))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    public static Map<String, QFilter> getDataRuleFilters(long uid, String formId, List<String> itemIds) {
        Map<String, QFilter> filters = new HashMap<>();
        for (String itemId : itemIds) {
            QFilter filter = getDataRuleFilter(uid, formId, PermItemEnum.of(itemId));
            if (filter != null) {
                filters.put(itemId, filter);
            }
        }
        return filters;
    }

    /**
     * Item id to the fields of the form that the user's roles take out of that item.
     */
    public static Map<String, Set<String>> getNoPermProperties(long uid, String formId) {
        Map<String, Set<String>> fields = new HashMap<>();
        for (RolePerm role : roles(uid)) {
            role.getNoPermFields().getOrDefault(formId, new HashMap<>())
                    .forEach((item, keys) -> fields.computeIfAbsent(item, k -> new HashSet<>()).addAll(keys));
        }
        return fields;
    }

    /**
     * The orgs of the user's roles; with includeSub also every org below them (bos_adminorg parents).
     */
    public static Set<Long> getSystemRoleOrgIds(long uid, boolean includeSub) {
        Set<Long> orgIds = new HashSet<>();
        roles(uid).forEach(r -> orgIds.addAll(r.getOrgIds()));
        if (includeSub) {
            List<DynamicObject> orgs = RecordStore.find("bos_adminorg", null, null);
            boolean added = true;
            while (added) {
                added = false;
                for (DynamicObject org : orgs) {
                    if (org.get("parent") != null && orgIds.contains(org.getLong("parent")) && orgIds.add(org.getLong("id"))) {
                        added = true;
                    }
                }
            }
        }
        return orgIds;
    }

    /**
     * The bos_user records that the user's system role covers: here the user himself (includeSub has no users below him).
     */
    public static QFilter getSystemRoleUserFilter(long uid, boolean includeSub) {
        return new QFilter("id", "=", uid);
    }

    /**
     * App id to the forms of other apps applied to it by its roles.
     */
    public static synchronized Map<String, Set<String>> getAppliedAppPerm(List<String> appIds) {
        Map<String, Set<String>> applied = new HashMap<>();
        for (RolePerm role : ROLES.values()) {
            if (appIds.contains(role.getAppId())) {
                applied.computeIfAbsent(role.getAppId(), k -> new HashSet<>()).addAll(role.getAppliedFormIds());
            }
        }
        return applied;
    }

    private static synchronized List<RolePerm> roles(long uid) {
        List<RolePerm> roles = new ArrayList<>();
        for (RolePerm role : ROLES.values()) {
            if (role.getAssignUserIds().contains(uid)) {
                roles.add(role);
            }
        }
        roles.sort(Comparator.comparingInt(RolePerm::getSortCode));
        return roles;
    }

    private static Set<String> items(Collection<RolePerm> roles, String formId) {
        Set<String> items = new HashSet<>();
        roles.forEach(r -> items.addAll(r.getFormPermItems().getOrDefault(formId, new HashSet<>())));
        return items;
    }
}
