<?xml version="1.0" encoding="UTF-8"?>
<!-- WebLogic config.xml (Domain) to the WEBMain.xml of the domain's servlet engine: a context
     group named after the domain with an HTTP listener on the listen port of the domain's first
     server (7001 when it gives none). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/Domain">
    <web-container>
      <context-group>
        <group-name><xsl:value-of select="@Name"/></group-name>
        <webserver-connection>
          <http-listener>
            <listener-id>http1</listener-id>
            <port>
              <xsl:choose>
                <xsl:when test="Server[1]/@ListenPort"><xsl:value-of select="Server[1]/@ListenPort"/></xsl:when>
                <xsl:otherwise>7001</xsl:otherwise>
              </xsl:choose>
            </port>
            <thread-pool>
              <min>2</min>
              <max>10</max>
              <step>1</step>
              <max-idle-time>300000</max-idle-time>
            </thread-pool>
          </http-listener>
        </webserver-connection>
      </context-group>
    </web-container>
  </xsl:template>
</xsl:stylesheet>
