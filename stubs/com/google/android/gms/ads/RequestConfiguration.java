// Stand-in for Google Mobile Ads' RequestConfiguration: takes the child-directed tag and test
// device ids that AndroidLauncher sets; nothing reads them without an ad service.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	public static class Builder {
		public Builder setTagForChildDirectedTreatment(int tag) {
			return this;
		}

		public Builder setTestDeviceIds(List<String> ids) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
