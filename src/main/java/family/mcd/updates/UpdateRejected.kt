/*
 * Because it is an IOException subtype, it passes through IOException throws clauses.
 */
package family.mcd.updates

import java.io.IOException

class UpdateRejected(message: String) : IOException(message)
