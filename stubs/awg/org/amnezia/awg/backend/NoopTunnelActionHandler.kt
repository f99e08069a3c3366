// Stand-in for the AmneziaWG tunnel library's NoopTunnelActionHandler (org.amnezia.awg), which no
// registry here serves: a handler that does nothing, as its name says.
package org.amnezia.awg.backend

class NoopTunnelActionHandler
