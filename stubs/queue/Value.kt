// Stand-in for the Flutter task queue handle.
package queue

interface Value
