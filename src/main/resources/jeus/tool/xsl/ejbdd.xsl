<?xml version="1.0" encoding="UTF-8"?>
<!-- weblogic-ejb-jar.xml to jeus-ejb-dd.xml: a jeus-bean for each weblogic-enterprise-bean, with
     what the older converter (weblogic.wltojeus.WLEJBToJeus) carries over: the export names of the
     views that ejb-jar.xml (beside the source, where there is one) declares, call-by-reference, the ejb, resource and
     resource-env references, a message-driven bean's factory and destination, and an entity's
     table, data source and field columns from the rdbms descriptor its type-storage names. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:variable name="standard"
      select="document('ejb-jar.xml', /)/*/*[local-name() = 'enterprise-beans']/*"/>

  <xsl:template match="/*[local-name() = 'weblogic-ejb-jar']">
    <jeus-ejb-dd>
      <beanlist>
        <xsl:apply-templates select="*[local-name() = 'weblogic-enterprise-bean']"/>
      </beanlist>
    </jeus-ejb-dd>
  </xsl:template>

  <xsl:template match="*[local-name() = 'weblogic-enterprise-bean']">
    <xsl:variable name="name" select="normalize-space(*[local-name() = 'ejb-name'])"/>
    <xsl:variable name="bean" select="$standard[normalize-space(*[local-name() = 'ejb-name']) = $name]"/>
    <xsl:variable name="mdb" select="*[local-name() = 'message-driven-descriptor']"/>
    <jeus-bean>
      <ejb-name><xsl:value-of select="$name"/></ejb-name>
      <xsl:if test="not($mdb)">
        <xsl:if test="(not($standard) or $bean/*[local-name() = 'home']) and *[local-name() = 'jndi-name']">
          <export-name><xsl:value-of select="normalize-space(*[local-name() = 'jndi-name'])"/></export-name>
        </xsl:if>
        <xsl:if test="(not($standard) or $bean/*[local-name() = 'local-home']) and *[local-name() = 'local-jndi-name']">
          <local-export-name><xsl:value-of select="normalize-space(*[local-name() = 'local-jndi-name'])"/></local-export-name>
        </xsl:if>
        <local-invoke-optimize>
          <xsl:value-of select="translate(normalize-space(*[local-name() = 'enable-call-by-reference']), 'TRUE', 'true') = 'true'"/>
        </local-invoke-optimize>
      </xsl:if>
      <xsl:variable name="refs" select="*[local-name() = 'reference-descriptor']"/>
      <xsl:call-template name="refs">
        <xsl:with-param name="element" select="'ejb-ref'"/>
        <xsl:with-param name="descriptions" select="$refs/*[local-name() = 'ejb-reference-description'] | $refs/*[local-name() = 'ejb-local-reference-description']"/>
        <xsl:with-param name="ref" select="'ejb-ref-name'"/>
      </xsl:call-template>
      <xsl:call-template name="refs">
        <xsl:with-param name="element" select="'res-ref'"/>
        <xsl:with-param name="descriptions" select="$refs/*[local-name() = 'resource-description']"/>
        <xsl:with-param name="ref" select="'res-ref-name'"/>
      </xsl:call-template>
      <xsl:call-template name="refs">
        <xsl:with-param name="element" select="'res-env-ref'"/>
        <xsl:with-param name="descriptions" select="$refs/*[local-name() = 'resource-env-description']"/>
        <xsl:with-param name="ref" select="'res-env-ref-name'"/>
      </xsl:call-template>
      <xsl:if test="$mdb">
        <xsl:variable name="factory" select="normalize-space($mdb/*[local-name() = 'connection-factory-jndi-name'])"/>
        <xsl:variable name="type" select="normalize-space($bean/*[local-name() = 'message-driven-destination']/*[local-name() = 'destination-type'])"/>
        <connection-factory-name>
          <xsl:choose>
            <xsl:when test="$factory != ''"><xsl:value-of select="$factory"/></xsl:when>
            <xsl:when test="substring($type, string-length($type) - 4) = 'Topic'">TopicConnectionFactory</xsl:when>
            <xsl:when test="substring($type, string-length($type) - 4) = 'Queue'">QueueConnectionFactory</xsl:when>
          </xsl:choose>
        </connection-factory-name>
        <destination><xsl:value-of select="normalize-space($mdb/*[local-name() = 'destination-jndi-name'])"/></destination>
      </xsl:if>
      <xsl:variable name="storage" select="normalize-space(*[local-name() = 'entity-descriptor']/*[local-name() = 'persistence']/*[local-name() = 'persistence-use']/*[local-name() = 'type-storage'])"/>
      <xsl:if test="$storage != ''">
        <!-- type-storage is a path in the module (META-INF/...), the source sits in META-INF -->
        <xsl:variable name="rdbms" select="document(concat('../', $storage), /)/*/*[local-name() = 'weblogic-rdbms-bean'][normalize-space(*[local-name() = 'ejb-name']) = $name]"/>
        <xsl:if test="$rdbms">
          <xsl:variable name="map" select="$rdbms | $rdbms/*[local-name() = 'table-map']"/>
          <schema-info>
            <data-source-name><xsl:value-of select="normalize-space($rdbms/*[local-name() = 'data-source-name'])"/></data-source-name>
            <table-name><xsl:value-of select="normalize-space($map/*[local-name() = 'table-name'])"/></table-name>
            <xsl:for-each select="$map/*[local-name() = 'field-map']">
              <cm-field>
                <field><xsl:value-of select="normalize-space(*[local-name() = 'cmp-field'])"/></field>
                <column-name><xsl:value-of select="normalize-space(*[local-name() = 'dbms-column'])"/></column-name>
                <xsl:variable name="columnType" select="normalize-space(*[local-name() = 'dbms-column-type'])"/>
                <xsl:if test="$columnType != ''">
                  <type>
                    <xsl:choose>
                      <xsl:when test="translate($columnType, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz') = 'oracleclob'">CLOB</xsl:when>
                      <xsl:otherwise><xsl:value-of select="$columnType"/></xsl:otherwise>
                    </xsl:choose>
                  </type>
                </xsl:if>
              </cm-field>
            </xsl:for-each>
          </schema-info>
        </xsl:if>
      </xsl:if>
    </jeus-bean>
  </xsl:template>

  <!-- an ejb-ref, res-ref or res-env-ref element with a jndi-info for each description -->
  <xsl:template name="refs">
    <xsl:param name="element"/>
    <xsl:param name="descriptions"/>
    <xsl:param name="ref"/>
    <xsl:if test="$descriptions">
      <xsl:element name="{$element}">
        <xsl:for-each select="$descriptions">
          <jndi-info>
            <ref-name><xsl:value-of select="normalize-space(*[local-name() = $ref])"/></ref-name>
            <export-name><xsl:value-of select="normalize-space(*[local-name() = 'jndi-name'])"/></export-name>
          </jndi-info>
        </xsl:for-each>
      </xsl:element>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
