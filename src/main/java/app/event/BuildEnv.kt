/*
 * Lists the four build environments, from DEV through PRO.
 */
package app.event

enum class BuildEnv {
    DEV,
    QA,
    PRE,
    PRO;
}
