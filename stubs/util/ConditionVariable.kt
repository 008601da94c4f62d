// Stand-in for the player library's condition variable.
package util

class ConditionVariable : android.os.ConditionVariable()
