// Stand-in for the salary platform module's (kd.swc.hsbp) permission service: the user's
// permitted orgs and payroll groups are the run's "permissions" (absent: all).
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class SWCPermissionServiceHelper {
    private static List<Long> permOrgs;
    private static List<Long> permPayrollGroups;

    /**
     * The runner's part: null means all.
     */
    public static void setPermissions(List<Long> orgs, List<Long> payrollGroups) {
        permOrgs = orgs;
        permPayrollGroups = payrollGroups;
    }

    /**
     * @return the ids of the base data in baseDataField that the record's own org (orgField)
     *         created, of those that match extraFilter where one is given
     */
    public static Set<Long> getValidBaseDataEntityIds(List<DynamicObject> dataEntities, String orgField,
            String baseDataField, QFilter extraFilter) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject baseData = dataEntity.getDynamicObject(baseDataField);
            if (baseData != null && baseData.getLong("createorg.id") == dataEntity.getLong(orgField + ".id")
                    && (extraFilter == null || extraFilter.test(baseData))) {
                ids.add(baseData.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * @return the permitted payroll groups, null for all
     */
    public static Set<Long> getPayrollGrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        return permPayrollGroups == null ? null : new HashSet<>(permPayrollGroups);
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber) {
        return permOrgs == null ? new HasPermOrgResult(true, new ArrayList<>()) : new HasPermOrgResult(false, permOrgs);
    }

    public static HasPermOrgResult getPermOrgs(String appNumber, String appId, String entityNumber, String permItemId) {
        return getPermOrgs(appId, entityNumber);
    }

    /**
     * @return a filter on the base data created by those orgs (their own data: includeOwn is true
     *         at every caller)
     */
    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeOwn) {
        return new QFilter("createorg", "in", orgIds);
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
