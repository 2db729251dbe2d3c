package com.dalrotor.removal.for_.android.quietnotifications;

import com.dalrotor.removal.for_.android.model.holder.AppSection;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by name with a locale-aware Collator; the collator must be set before sorting.
 */
class AppNameComparator implements Comparator<QuietAppInfo> {

	// alphabet comparator
	Collator collator;

	// equal raw names compare equal; otherwise the filtered names without whitespace decide, then the raw names
	@Override
	public int compare(QuietAppInfo lhs, QuietAppInfo rhs) {
		if (collator.compare(lhs.getName(), rhs.getName()) == 0) {
			return 0;
		}

		// Reached only when the raw names differ; the filtered names with all whitespace
		// removed then decide, e.g. "My App" is compared as "MyApp".
		if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection.filter(rhs.getName()).replaceAll("\\s*", "")) < 0) {
			return -1;
		}
		if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection.filter(rhs.getName()).replaceAll("\\s*", "")) > 0) {
			return 1;
		}
		if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection.filter(rhs.getName()).replaceAll("\\s*", "")) == 0) {
			return collator.compare(lhs.getName(), rhs.getName()) > 0 ? 1 : -1;
		}
		return 0;
	}

}
