/*
 * Holds one fixed country id; the private constructor stops instantiation.
 */
package kd.swc.hsbs.business.insurance.constants;

/**
 * 社保常量
 */
public class SInsuranceConstants {
    /**
     * 国家/地区“中国”的id
     */
    public static final long COUNTRY_ID_CHINA = 1000001L;

    private SInsuranceConstants() {
    }
}
