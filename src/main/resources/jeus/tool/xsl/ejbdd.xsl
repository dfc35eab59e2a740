<?xml version="1.0" encoding="UTF-8"?>
<!-- weblogic-ejb-jar.xml to jeus-ejb-dd.xml: a jeus-bean for each weblogic-enterprise-bean. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.tmaxsoft.com/xml/ns/jeus">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/*[local-name() = 'weblogic-ejb-jar']">
    <jeus-ejb-dd>
      <beanlist>
        <xsl:for-each select="*[local-name() = 'weblogic-enterprise-bean']">
          <jeus-bean>
            <ejb-name><xsl:value-of select="normalize-space(*[local-name() = 'ejb-name'])"/></ejb-name>
          </jeus-bean>
        </xsl:for-each>
      </beanlist>
    </jeus-ejb-dd>
  </xsl:template>
</xsl:stylesheet>
