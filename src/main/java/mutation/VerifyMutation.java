/*
 * A mutation that carries only a key and a precondition, meant for checks inside transactions.
 * Both apply methods fail with an assertion, so it must never reach local or remote application.
 * equals, hashCode and toString use only the key and the precondition.
 */
package mutation;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.model.a_2;

import app.util.CommonUtils;
import model.DocumentKey;

/**
 * Mutation that is only valid inside transactions; applying it locally or remotely fails.
 */
public final class VerifyMutation extends Mutation {

  public VerifyMutation(DocumentKey key, Precondition precondition) {
    super(key, precondition);
  }

  @Override
  public FieldMask applyToLocalView(
      a_2 mutableDocument, FieldMask maybeDoc, Timestamp localWriteTime) {
    CommonUtils.throwAssertionFailure("VerifyMutation should only be used in Transactions.");
      throw null;
  }

  @Override
  public void applyToRemoteDocument(
      a_2 maybeDoc, MutationResult mutationResult) {
      CommonUtils.throwAssertionFailure("VerifyMutation should only be used in Transactions.");
      throw null;
  }

  @Override
  public FieldMask getFieldMask() {
    // It changes no fields, so there is no field mask.
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VerifyMutation that = (VerifyMutation) o;
    return hasSameKeyAndPrecondition(that);
  }

  @Override
  public int hashCode() {
    return keyAndPreconditionHashCode();
  }

  @Override
  public String toString() {
    return "VerifyMutation{" + keyAndPreconditionString() + "}";
  }
}
