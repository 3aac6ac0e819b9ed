/*
 * Walks a vCard's property list in order, returning one matching property per call. A match has
 * the requested type (or the filter is VcpPropertyTypeAny) and passes VcpHasQualifaers for the
 * qualifier mask. VcpInitEnumerator must run first: it stores the card, the filters and the card's
 * Stamp, and clears the cursor. VcpEnumerate resumes after the last property it returned, and
 * returns null once the list runs out or the card's Stamp no longer matches. VcpFindProperty uses
 * a fresh enumerator to get the first match.
 */
package com.garvofen.vcp;

class VcpEnumerator {
  // Current vCard
  public VcpParser.VcpVCard VCard;

  // Enumerated property
  public VcpParser.VcpProperty EnumeratedProperty;

  // Enumerated property type.
  public VcpParser.VcpPropertyType PropType;

  // Qualifiers to enumerate.
  public VcpParser.VcpQualifierFlag QualifiersMask;

  /**
   * A copy of the card's Stamp taken at init; VcpEnumerate returns null whenever it differs from
   * the card's current value.
   */
  public int Stamp;

  public static void VcpInitEnumerator(
    VcpParser.VcpVCard vCard,
    VcpParser.VcpPropertyType propertyType,
    int propertyFlags,
    VcpEnumerator vcpEnum)
  {
    if (vcpEnum != null) {
      vcpEnum.VCard = vCard;
      vcpEnum.EnumeratedProperty = null;
      vcpEnum.PropType = propertyType;
      vcpEnum.QualifiersMask = VcpParser.VcpQualifierFlag.fromInt(propertyFlags);
      vcpEnum.Stamp = vCard.Stamp;
    }
  }

  public static VcpParser.VcpProperty VcpEnumerate(VcpEnumerator vcpEnum)
  {
    VcpParser.VcpProperty result = null;
    VcpParser.VcpVCard vCard;
    VcpParser.VcpProperty vcpProperty = null;
    if (vcpEnum != null && (vCard = vcpEnum.VCard) != null && vcpEnum.Stamp == vCard.Stamp) {
      // A null cursor means the walk has not started; after a match, the cursor is the returned
      // property, so the next call continues from its NextProp.
      if (vcpEnum.EnumeratedProperty == null)
        vcpProperty = vCard.FirstProperty;
      else
        vcpProperty = vcpEnum.EnumeratedProperty.NextProp;
      for (; vcpProperty != null; vcpProperty = vcpProperty.NextProp) {
        boolean typeSuccess = vcpEnum.PropType == VcpParser.VcpPropertyType.VcpPropertyTypeAny ||
          vcpProperty.PropType == vcpEnum.PropType;
        boolean propSuccess = VcpVCardAccessors.VcpHasQualifaers(vcpProperty, vcpEnum.QualifiersMask.toInt());
        if (typeSuccess && propSuccess) {
          result = vcpProperty;
          vcpEnum.EnumeratedProperty = vcpProperty;
          break;
        }
      }
    }
    return result;
  }

  public static VcpParser.VcpProperty VcpFindProperty(
    VcpParser.VcpVCard vCard,
    VcpParser.VcpPropertyType propertyType,
    int propertyFlags)
  {
    VcpEnumerator vcpEnum;

    vcpEnum = new VcpEnumerator();

    VcpInitEnumerator(vCard, propertyType, propertyFlags, vcpEnum);
    return VcpEnumerate(vcpEnum);
  }

}
