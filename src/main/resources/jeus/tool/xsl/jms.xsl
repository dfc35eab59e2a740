<?xml version="1.0" encoding="UTF-8"?>
<!-- WebLogic config.xml (Domain) to the JMSMain.xml of the domain's JMS engine: each JMSQueue and
     JMSTopic of the domain's JMS servers becomes a destination, exported under its JNDI name (its
     name when it has none). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/Domain">
    <jms-server>
      <xsl:for-each select="JMSServer/JMSQueue | JMSServer/JMSTopic">
        <destination>
          <name><xsl:value-of select="@Name"/></name>
          <export-name>
            <xsl:choose>
              <xsl:when test="@JNDIName"><xsl:value-of select="@JNDIName"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="@Name"/></xsl:otherwise>
            </xsl:choose>
          </export-name>
          <type>
            <xsl:choose>
              <xsl:when test="local-name() = 'JMSQueue'">queue</xsl:when>
              <xsl:otherwise>topic</xsl:otherwise>
            </xsl:choose>
          </type>
        </destination>
      </xsl:for-each>
    </jms-server>
  </xsl:template>
</xsl:stylesheet>
