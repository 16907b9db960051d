/*
 * Holds one shop item's id, name, type, price and increasingValue. Gson fills it through the
 * SerializedName keys, and the two constructors read the same keys by hand from a libGDX JsonValue
 * or an org.json JSONObject. The static helpers sort an item into a kind by its type and name.
 */
package com.zalmemex.turnbased.warsteps.api.models.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
public class ShopItem {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    String type;
    @SerializedName("price")
    int price;
    @SerializedName("increasingValue")
    int increasingValue;

    /**
     * Both parsing constructors read only name, type, price and increasingValue, so an item built
     * this way keeps id at its default of 0.
     */
    public ShopItem(JsonValue jsonValue) {
        this.name = jsonValue.getString("name");
        this.type = jsonValue.getString("type");
        this.price = jsonValue.getInt("price");
        this.increasingValue = jsonValue.getInt("increasingValue");
    }
    public ShopItem(JSONObject jsonObject) {
        this.name = jsonObject.getString("name");
        this.type = jsonObject.getString("type");
        this.price = jsonObject.getInt("price");
        this.increasingValue = jsonObject.getInt("increasingValue");
    }

    /**
     * A null type gives false here rather than throwing.
     */
    public static boolean isSkin(ShopItem itemAmount) {
        return itemAmount.getType() != null && itemAmount.getType().equals("skin");
    }

    /**
     * An item counts as money if its type is exactly "money" or, whatever its type, its name
     * contains "MONEY". For example, a name of MONEY_MP with a null type still returns true.
     */
    public static boolean isMoney(ShopItem itemAmount) {
        return (itemAmount.getType() != null && itemAmount.getType().equals("money")) || itemAmount.getName().contains("MONEY");
    }


    public enum ItemName {
        BOOST_AID,
        BOOST_HEALTH,
        BOOST_WALKS,
        BOOST_AIM,
        SKIN_RECRUIT,
        SKIN_RIFLEMAN,
        SKIN_MGUNNER,
        MONEY_MP,
        SKIN_SNIPER
    }

    public enum ItemType {
        boost,
        skin,
    }
}
