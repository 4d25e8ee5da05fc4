package mutation;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.model.a_2;

import java.util.HashMap;
import java.util.List;

import model.DocumentKey;
import model.ObjectValue;

/**
 * Represents a Set mutation of a document.
 */
public final class SetMutation extends Mutation {
  /**
   * The full document contents. Applying this mutation writes them without merging any existing
   * fields.
   */
  public final ObjectValue value;
  /**
   * Initializes a set mutation with an already determined precondition.
   *
   * @param key         The key of the document to mutate
   * @param value       The value for this document
   * @param precondition The precondition for this mutation
   * @param fieldTransforms The field transforms of this mutation
   */
  public SetMutation(DocumentKey key, ObjectValue value, Precondition precondition, List fieldTransforms) {
    super(key, precondition, fieldTransforms);
    this.value = value;
  }

  @Override
  public FieldMask applyToLocalView(a_2 mutableDocument, FieldMask maybeDocument, Timestamp localWriteTime) {
    verifyKeyMatches(mutableDocument);

    // Local and remote application differ here: only the local path checks the precondition.
    if (precondition.isValidFor(mutableDocument)) {
      // Apply the local transform results on top of a copy of the value.
      HashMap transformResults = localTransformResults(localWriteTime, mutableDocument);
      ObjectValue baseObject = new ObjectValue(value.buildValue());
      baseObject.setAll(transformResults);
      mutableDocument.a(mutableDocument.d,baseObject);
      mutableDocument.o();


    } else {
      // The precondition does not hold: leave the document unchanged.
      return maybeDocument;
    }
    // On success the method returns null. The incoming mask is returned only when the precondition
    // fails.
    return null;
  }

  @Override
  public void applyToRemoteDocument(a_2 mutableDocument, MutationResult mutationResult) {
    verifyKeyMatches(mutableDocument);

    // Apply the server's transform results on top of a copy of the value.
    ObjectValue knownObject = new ObjectValue(value.buildValue());
    // As in the local path, the transform results are read from the document before it is
    // overwritten.
    knownObject.setAll(serverTransformResults(mutableDocument, mutationResult.transformResults));

    // The document takes its version from the server result, not from its current state.
    mutableDocument.a(mutationResult.version,knownObject);
    mutableDocument.n();
  }

  @Override
  public FieldMask getFieldMask() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SetMutation that = (SetMutation) o;
    return hasSameKeyAndPrecondition(that) && value.equals(that.value)&&fieldTransforms.equals(that.fieldTransforms);
  }

  @Override
  public int hashCode() {
    // fieldTransforms are left out of the hash. This stays consistent with equals, which compares
    // a superset of these fields.
    int result = keyAndPreconditionHashCode();
    result = 31 * result + value.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "SetMutation{" + keyAndPreconditionString() + ", value=" + value + "}";
  }
}
