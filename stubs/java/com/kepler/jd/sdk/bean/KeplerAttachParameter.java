// Stand-in for the JD Kepler SDK (com.kepler.jd), not served by a registry.
package com.kepler.jd.sdk.bean;

/** Extra parameters of a JD page opening; none are set by the caller. */
public class KeplerAttachParameter {
}
