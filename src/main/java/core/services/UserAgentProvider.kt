/*
 * Supplies the user agent string for outgoing HTTP requests.
 */
package core.services

interface UserAgentProvider {
    operator fun invoke(): String
}
