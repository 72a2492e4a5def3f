// Stand-in for Google Mobile Ads' RequestConfiguration: holds the child-directed tag and test
// device ids that AndroidLauncher sets; nothing reads them without an ad service.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	final int tagForChildDirectedTreatment;
	final List<String> testDeviceIds;

	RequestConfiguration(int tag, List<String> ids) {
		tagForChildDirectedTreatment = tag;
		testDeviceIds = ids;
	}

	public static class Builder {
		int tag = -1;
		List<String> ids;

		public Builder setTagForChildDirectedTreatment(int tag) {
			this.tag = tag;
			return this;
		}

		public Builder setTestDeviceIds(List<String> ids) {
			this.ids = ids;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(tag, ids);
		}
	}
}
