/* Stand-in for the runtime-permission library (not served): the result of a request. */
package runtime.permission.request

interface PermissionCallback {
    /** Some or all were granted; [all] tells whether every one asked for was. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** Some were denied; [never] is true when one of them is denied for good. */
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}
