/*
 * Term entry read by Gson from the JSON fields term and isVideoSiteUrl, with value equality and
 * hashing over both fields.
 */
package search

import com.google.gson.annotations.SerializedName as JsonName

internal class TermResult(
    @field:JsonName("term") private val term: String,
    @field:JsonName("isVideoSiteUrl") private val valid: Boolean = false
) {
    fun isValid() = valid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TermResult) return false
        if (term != other.term) return false
        if (valid != other.valid) return false
        return true
    }

    override fun hashCode(): Int {
        var result = term.hashCode()
        // Example: a valid entry hashes to 31 times the term's hash plus 1.
        result = 31 * result + if (valid) 1 else 0
        return result
    }

    override fun toString() = "TermResult(term=$term, valid=$valid)"
}
