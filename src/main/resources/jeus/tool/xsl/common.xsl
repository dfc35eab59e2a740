<?xml version="1.0" encoding="UTF-8"?>
<!-- Templates the WebLogic conversion stylesheets share: the node name, which is the name of the
     directory of the target file (config/<node>/JEUSMain.xml), and the engine container of a
     WebLogic domain (engines of the three types, named after the domain). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">

  <xsl:template name="last-segment">
    <xsl:param name="path"/>
    <xsl:variable name="p" select="translate($path, '\', '/')"/>
    <xsl:choose>
      <xsl:when test="contains($p, '/')">
        <xsl:call-template name="last-segment">
          <xsl:with-param name="path" select="substring-after($p, '/')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$p"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the directory name of a file path -->
  <xsl:template name="parent-name">
    <xsl:param name="path"/>
    <xsl:variable name="p" select="translate($path, '\', '/')"/>
    <xsl:variable name="file">
      <xsl:call-template name="last-segment"><xsl:with-param name="path" select="$p"/></xsl:call-template>
    </xsl:variable>
    <xsl:call-template name="last-segment">
      <xsl:with-param name="path" select="substring($p, 1, string-length($p) - string-length($file) - 1)"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template name="engine-container">
    <xsl:param name="domain"/>
    <engine-container>
      <name><xsl:value-of select="$domain"/></name>
      <engine-command>
        <type>servlet</type>
        <name><xsl:value-of select="$domain"/></name>
      </engine-command>
      <engine-command>
        <type>ejb</type>
        <name><xsl:value-of select="$domain"/></name>
      </engine-command>
      <engine-command>
        <type>jms</type>
        <name><xsl:value-of select="$domain"/></name>
      </engine-command>
    </engine-container>
  </xsl:template>
</xsl:stylesheet>
