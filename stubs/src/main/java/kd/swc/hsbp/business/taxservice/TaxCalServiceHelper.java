// Stand-in for the salary platform module's (kd.swc.hsbp) tax calculation service: its switch per
// country is a stored hsbp_taxcalswitch row (country, enable).
package kd.swc.hsbp.business.taxservice;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class TaxCalServiceHelper {
    private TaxCalServiceHelper() {
    }

    /**
     * @return whether the tax calculation service is switched on for that country
     */
    public static Boolean getTaxCalEnableStatusByCountryId(long countryId) {
        QFilter filter = new QFilter("country", "=", countryId).and("enable", "=", Boolean.TRUE);
        return new SWCDataServiceHelper("hsbp_taxcalswitch").queryOne("id", filter.toArray()) != null;
    }
}
