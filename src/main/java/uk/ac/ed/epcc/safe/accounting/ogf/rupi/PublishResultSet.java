/*
 * Holds the per-record outcomes that RUPIClient.publish appends, in the order the service's
 * replies list them.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi;

import java.util.LinkedList;

/** The outcome of publishing, one Result per record in order. */
public class PublishResultSet extends LinkedList<PublishResultSet.Result> {
	public enum PublishOutcome {
		SUCCESS, DUPLICATE
	}
	public static class Result {
		private final String recordId;
		private final PublishOutcome outcome;
		Result(String recordId, String outcome) {
			this.recordId = recordId;
			// valueOf accepts only the exact text SUCCESS or DUPLICATE; other text throws
			// IllegalArgumentException, and a missing attribute throws NullPointerException.
			this.outcome = PublishOutcome.valueOf(outcome);
		}
		public String getRecordId() {
			return recordId;
		}
		public PublishOutcome getPublishOutcome() {
			return outcome;
		}
	}
}
